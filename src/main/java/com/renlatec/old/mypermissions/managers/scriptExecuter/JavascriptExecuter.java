/*
 * Runs one script string in a fresh org.mozilla.javascript context and exposes the ScriptListener
 * to the script as the global JavaApi. Errors thrown by the script, or recorded by the listener
 * during the run, are passed to setError. onScriptExecutionEnded runs after every run, whether it
 * succeeded or failed. setBridge must be called before runScript, because runScript calls the
 * listener without a null check.
 */
package com.renlatec.old.mypermissions.managers.scriptExecuter;

import com.renlatec.common.mypermissions.core.utils.AndroidLogger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public final class JavascriptExecuter extends AndroidLogger {

    @SuppressWarnings("unused")
    public interface ScriptListener {
        void onScriptExecutionEnded();
        Throwable getException();
        void setError(Throwable e);
    }

    private ScriptListener listener;
    private final String script;

    public JavascriptExecuter(String script) {
        this.script = script;
    }

    public void setBridge(ScriptListener bridge) {
        this.listener = bridge;
    }

    protected final void runScript() {
        long t0 = System.currentTimeMillis();
        try {
            Context cx = Context.enter();
            // Level -1 selects interpreted mode, so no JVM bytecode is generated for the script.
            cx.setOptimizationLevel(-1);
            ScriptableObject scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "JavaApi", Context.javaToJS(listener, scope));
            Object result = cx.evaluateString(scope, script, "invoke:", 1, null);
            logInfo("Execution Result: "+ result);
            // An exception recorded by the bridge during execution is reported through setError.
            Throwable t = listener.getException();
            if (t != null) {
                throw t;
            }
        }catch (Throwable t){
            t.printStackTrace();
            listener.setError(t);
        }finally{
            // The end callback runs before Context.exit, and the logged duration in milliseconds
            // includes both execution and teardown.
            listener.onScriptExecutionEnded();
            Context.exit();
            long t1 = System.currentTimeMillis();
            logInfo("Execution + Destroy Duration: " + (t1 - t0));
        }

    }
}
