package org.zaltelor.hippo;

import java.awt.Color;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class Utils
{
    // A script object that tells its Notifiable after each write from script.
    public static class GenericObject extends ScriptableObject
    {
        private Notifiable notifiable;
        
        public GenericObject(Notifiable notifiable) { this.notifiable = notifiable; }
        
        public String getClassName() { return "Object"; }
        
        public void put(int index, Scriptable start, Object value)
        {
            super.put(index, start, value);
            notifiable.notify(this);
        }
        
        public void put(String name, Scriptable start, Object value)
        {
            super.put(name, start, value);
            notifiable.notify(this);
        }
        
        // Stores without telling the Notifiable.
        public void putNoNotify(int index, Scriptable start, Object value)
        {
            super.put(index, start, value);
        }
        
        public void putNoNotify(String name, Scriptable start, Object value)
        {
            super.put(name, start, value);
        }
    }
    
    public static GenericObject createObj(Notifiable notifiable)
    {
        return new GenericObject(notifiable);
    }
    
    // The colour named like one of Color's constants ("red", "gray", "light_gray"); black when
    // there is none.
    public static Color getColor(String name)
    {
        try
        {
            return (Color)Color.class.getField(name.toUpperCase()).get(null);
        }
        catch(Exception e)
        {
            return Color.BLACK;
        }
    }
}
