/*
 * Gives scripts a System object whose include(path) runs another script file in the System
 * object's parent scope. A relative path resolves against the directory of the file currently
 * being included, so a nested include finds files next to its includer. At the top level, a
 * relative path resolves against the working directory.
 */
package org.zaltelor.hippo;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.LinkedList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.ScriptableObject;

public class HostSystem extends ScriptableObject
{
    /**
     * Static, so every System instance shares one stack of include directories.
     */
    private static LinkedList<String> paths = new LinkedList<String>();
    
    public String getClassName() { return "System"; }
    
    public void jsConstructor()
    {
        defineFunctionProperties(new String[]{ "include" }, getClass(), READONLY);
    }
    
    public void include(String path)
    {
        try
        {
            File file = new File(path);
            if(!file.isAbsolute() && !paths.isEmpty())
                file = new File(paths.getFirst(), path);
            
            if(!file.exists())
                throw new EvaluatorException("File " + file.getPath() + " not found.");
            // Pushed before evaluation and popped in the finally block, so the stack unwinds even
            // when the included script throws.
            paths.addFirst(file.getParent());
            
            try
            {
                Context ctx = Context.enter();
                try(Reader reader = new FileReader(file))
                {
                    ctx.evaluateReader(this.getParentScope(), reader, "", 1, null);
                }
            }
            finally
            {
                Context.exit();
                paths.removeFirst();
            }
        }
        catch(Exception e)
        {
            // Any failure, including a missing file, is rethrown as an EvaluatorException that
            // carries only the message.
            throw new EvaluatorException(e.getMessage());
        }
    }
}
