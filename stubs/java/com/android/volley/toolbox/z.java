// Not part of Volley: the app's own small class that its build placed in Volley's toolbox package
// as z. The HTTP stack of the secondary request queue; it works as Volley's HurlStack.
package com.android.volley.toolbox;

public class z extends HurlStack {
}
