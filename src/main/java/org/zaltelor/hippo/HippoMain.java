/*
 * Starts a Rhino JavaScript engine, registers the host classes as script constructors, exposes a
 * System object and a game window in one scope, and then runs the bundled system.js script there.
 * The same reset path is used at startup and by the GameWindow "New Environment" menu item.
 */
package org.zaltelor.hippo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class HippoMain {
	public static void main(String[] args) throws Exception {
		new HippoMain();
	}
	
	public HippoMain() throws Exception {
		Context ctx = Context.enter();
		reset(ctx, null);
	}
	
	//Resets to a new environment.
	public static void reset(Context ctx, Scriptable window) throws Exception {

		//Throw a fresh engine inside.
		Context.exit();
		// The caller's context is exited and a new one entered, so the ctx argument is replaced
		// before it is used.
		ctx = Context.enter();
		InputStream stream = HippoMain.class.getResourceAsStream("/org/zaltelor/hippo/system.js");
		
	    Reader reader = new InputStreamReader(stream);
		
		Scriptable scope = ctx.initStandardObjects();
		
		//Register the host classes with javascript.
	    ScriptableObject.defineClass(scope, HostGameWindow.class);
	    ScriptableObject.defineClass(scope, HostMap.class);
	    ScriptableObject.defineClass(scope, HostSidebar.class);
	    ScriptableObject.defineClass(scope, HostPiece.class);
	    ScriptableObject.defineClass(scope, HostSystem.class);
	    
	    // This runs after defineClass so the constructor exists; newObject calls it by its
	    // registered script name.
	    scope.put("_System", scope, ctx.newObject(scope, "System"));
	    
	    // With no window passed in, a new GameWindow is built through its script constructor,
	    // which opens a frame.
	    if (window == null) {
	    	window =  ctx.newObject(scope, "GameWindow");
	    }
	    
		scope.put("Window", scope, window);
		
		
		ctx.evaluateReader(scope, reader, "", 1, null);
		reader.close();
	}
}
