/*
 * Holds no state or behaviour; the constructor ignores its context.
 */
package com.talvelor.Controllers;

import android.content.Context;

public class ScreenRecordController {

    public ScreenRecordController(Context context) {
    }
}
