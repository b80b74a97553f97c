// Stand-in for the APICloud engine's page activity (outside code, not shipped): it starts the
// activities that modules ask for and hands each result back to the module that asked.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.util.HashMap;
import java.util.Map;

public class UZAppActivity extends Activity {

    private final Map<Integer, UZModule> resultTargets = new HashMap<>();

    public void startActivityForResult(UZModule module, Intent intent, int requestCode) {
        resultTargets.put(requestCode, module);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UZModule module = resultTargets.remove(requestCode);
        if (module != null) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }
}
