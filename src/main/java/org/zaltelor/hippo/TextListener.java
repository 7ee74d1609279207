/*
 * Evaluates each line typed into the map panel as JavaScript in the game window's scope. It echoes
 * the input after ">>" and prints the result, "undefined" when there is no value, or the error
 * between "!!" markers.
 */
package org.zaltelor.hippo;

import org.zaltelor.MapPanel.MapPanel;
import org.zaltelor.MapPanel.MapPanelListener;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class TextListener implements MapPanelListener
{
    private Scriptable scope;
    private MapPanel mapPanel;
    
    public TextListener(HostGameWindow parent)
    {
        // The scope and panel are captured once, at construction.
        scope = parent.getParentScope();
        mapPanel = parent.getMapPanel();
    }
    
    public void textEntered(String str)
    {
        mapPanel.showString(">> " + str);
        try
        {
            Context ctx = Context.enter();
            Object res = ctx.evaluateString(scope, str, "", 1, null);
            if(res instanceof Undefined || res == null)
                res = "undefined";
            mapPanel.showString(res.toString());
        }
        catch(Exception err)
        {
            mapPanel.showString("!! " + err.getMessage() + " !!");
        }
        finally
        {
            Context.exit();
        }
    }
}
