/*
 * Base for the app's fragments, holding paging defaults, a per-instance request tag and toast
 * helpers. Subclasses tag their network requests with requestTag, so onDestroy can cancel only
 * this fragment's pending requests on the main Volley queue.
 */
package com.kk.poem.view;

import android.support.v4.app.Fragment;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.util.ContextInit;

/**
 * 文件名：BaseFragment.java
 * 功能说明：使用fragment时候的基类
 */
public class BaseFragment extends Fragment {

    protected final int firstPageNo = 1;

    protected final int pageSize = 10;
    
    protected final int largePageSize = 20;

    public int pageNo = 1;
    
    /**
     * A new Object for each instance, so cancelAll(requestTag) matches no other fragment's
     * requests.
     */
    protected Object requestTag = new Object();

    public SparseIntArray counters = new SparseIntArray();

    public void showToast(int resId) {
        // Does nothing once the fragment is detached and getActivity() returns null.
        if (getActivity() != null) {
            Toast toast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    protected void showToast(String cs) {
        if (getActivity() != null) {
            Toast toast = Toast.makeText(getActivity(), cs, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestQueue q = RequestQueueHolder.getMainQueue();
        if (q != null) {
            q.cancelAll(requestTag);
        }
        
        ContextInit.init(getActivity(), this);
    }
}
