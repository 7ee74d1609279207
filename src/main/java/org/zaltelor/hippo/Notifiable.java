package org.zaltelor.hippo;

import org.mozilla.javascript.ScriptableObject;

/**
 * Told when a script writes into an object made by Utils.createObj.
 */
public interface Notifiable
{
    public void notify(ScriptableObject src);
}
