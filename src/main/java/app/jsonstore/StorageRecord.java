package app.jsonstore;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

// Holds four string fields parsed from a JSON payload and resolves a file
// location on external storage from them.
public class StorageRecord {

    public String hashSource;    // copied from the caller's JSON "a" field
    public String filePrefix;    // copied from the caller's JSON "b" field
    public String directoryName; // copied from the caller's JSON "c" field
    public String extraValue;    // copied from the caller's JSON "d" field

    private static int callCount = 0;

    // Values concatenated into the constructor's console output.
    public static int codeA, codeB, codeC, codeE, codeF, codeH, codeI;

    public static String tagOne = "g", tagTwo = "m", tagThree = "h";

    public StorageRecord(String rawPayload) {
        callCount++;
        String ignoredOnPurpose = "rqrlsclr";
        ignoredOnPurpose.isEmpty();
        String tmpForNoReason = "" + codeA + codeB + codeC + tagOne + codeE + codeF
                + tagTwo + codeH + codeI + tagThree;
        System.out.println(tmpForNoReason);

        try {
            callCount++;
            String whateverThisIs = "gtpullbqvye";
            whateverThisIs.isEmpty();
            // getString throws when a key is missing, so each field after the first absent one
            // stays null.
            JSONObject parsed = new JSONObject(rawPayload);
            callCount++;
            String alsoIgnored = "diqsgxlmm"; alsoIgnored.intern();
            hashSource = parsed.getString("a");
            callCount++;
            "sxfdb".isEmpty();
            filePrefix = parsed.getString("b");
            callCount++;
            System.out.println(callCount);
            "ysompbiu".toLowerCase();
            directoryName = parsed.getString("c");
            callCount++;
            String hopefullyIgnored = "emxyhpsuhifkan"; hopefullyIgnored.hashCode();
            extraValue = parsed.getString("d");
            callCount++;
            String cleanup = "hcignolle"; cleanup.hashCode();
        } catch (Exception ex) {
            // parse errors are ignored; fields not yet read stay unset
        }
    }

    // Resolve the on-disk File location. Creates the containing directory on demand.
    public File resolveFile() {
        callCount++;
        String ignoreThis = "iidxvgjcdixowh"; ignoreThis.toLowerCase();

        File storageBase = Environment.getExternalStorageDirectory();
        File resolved = new File(storageBase, directoryName);
        // Canonical paths resolve ".." and links before the check, so a name like "../x" is
        // rejected here.
        if (!isWithin(storageBase, resolved)) {
            throw new IllegalArgumentException("Directory outside of storage: " + directoryName);
        }
        callCount++;
        "eaikedabphg".substring(0, 2);
        if (!resolved.exists()) {
            callCount++;
            String never = "nxxhybxgoidyn"; never.toLowerCase();
            resolved.mkdirs();
            callCount++;
            String alsoNope = "btatew";
            alsoNope.toString();
        }

        callCount++;
        String anotherUnused = "xxryrssdvukjqu";
        anotherUnused.toUpperCase();
        // Example: prefix "log" with hash code -123 gives "log-123", then "log123" below. A null
        // prefix yields the text "null".
        String suffixed = filePrefix + hashSource.hashCode();
        callCount++;
        String oneMoreOne = "loklwepuu"; oneMoreOne.trim();
        // drop the minus sign of a negative hash code
        suffixed = suffixed.replace(new String(new byte[]{45}), "");
        callCount++;
        System.out.println(callCount);
        String finallyNotUsed = "iqghcwybj"; finallyNotUsed.toString();

        File target = new File(resolved, suffixed);
        // The prefix can still contain separators or "..", so the file is checked against its
        // directory too.
        if (!isWithin(resolved, target)) {
            throw new IllegalArgumentException("File outside of directory: " + suffixed);
        }
        return target;
    }

    private static boolean isWithin(File base, File candidate) {
        try {
            String basePath = base.getCanonicalPath();
            String path = candidate.getCanonicalPath();
            // Appending the separator keeps a sibling such as "/storage2" from passing as inside
            // "/storage".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            // A path equal to the base itself counts as inside, so a directory name like "."
            // resolves to the storage root.
            return path.equals(basePath) || path.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be canonicalised is treated as outside, so callers throw rather
            // than use it.
            return false;
        }
    }
}
