// Stand-in for the app's string cipher, which this project does not hold. It hands the value back
// unchanged: no decoder is written, and the server list keeps its values as they are.
package com.cipher;

import android.content.Context;

public class Encrypt {
    public static String decode(Context context, String value) {
        return value;
    }
}
