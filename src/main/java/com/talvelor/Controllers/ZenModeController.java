/*
 * Has no state or behaviour; its constructor ignores the context.
 */
package com.talvelor.Controllers;

import android.content.Context;

public class ZenModeController {

    public ZenModeController(Context context) {
    }
}
