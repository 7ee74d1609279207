package org.zaltelor.hippo;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script-side "Sidebar" object. Window.sidebar is not supported yet (see HostGameWindow), so it
 * has no members.
 */
public class HostSidebar extends ScriptableObject
{
    public String getClassName() { return "Sidebar"; }
}
