package org.zaltelor.hippo;

import java.awt.Color;

import org.zaltelor.OldCartographer.ColorCell;
import org.zaltelor.OldCartographer.MapCell;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script-side "Piece" object: a piece of one colour that a Map places, removes and moves.
 */
public class HostPiece extends ScriptableObject
{
    private MapCell cell;                               // How the map draws it
    private HostMap map = null;                         // The map it stands on
    private Object x = null, y = null;                  // Its space on that map, as Integers
    private Object onclick = null;                      // The onclick function
    
    public void jsConstructor(String color)
    {
        defineProperty("x", getClass(), READONLY);
        defineProperty("y", getClass(), READONLY);
        defineProperty("map", getClass(), READONLY);
        defineProperty("onclick", getClass(), 0);
        // A round piece in the given colour, outlined in green.
        cell = new ColorCell(Utils.getColor(color), Color.GREEN, true);
    }
    
    public String getClassName() { return "Piece"; }
    
    public MapCell getCell() { return cell; }
    
    public HostMap getMap() { return map; }
    public void setMap(HostMap map) { this.map = map; }
    
    public Object getX() { return x; }
    public Object getY() { return y; }
    
    // Sets the space it stands on.
    public void setPointNoNotify(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
    
    public Object getOnclick() { return onclick; }
    public void setOnclick(Object onclick) { this.onclick = onclick; }
}
