/*
 * Exposes a grid map to Rhino JavaScript as the "Map" class and backs it with a Swing Map
 * component. Cell colours come from a "spaces" value that is either a JS function called for each
 * (x, y) or a nested array read as spaces[x][y]; repaint turns whichever is set into a ColorCell
 * for each cell, and builds a checkerboard array when neither is set. Pieces are tracked in a list
 * for each cell, newest first, which place, remove, move and clear keep in step with the
 * component. A mouse press on a cell runs the piece onclick handlers top-first and then the map's
 * own onclick.
 */
package org.zaltelor.hippo;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;

import org.zaltelor.OldCartographer.CellComponent;
import org.zaltelor.OldCartographer.ColorCell;
import org.zaltelor.OldCartographer.Map;
import org.zaltelor.OldCartographer.MapCell;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Utils.createObj receives this as the Notifiable for the default spaces objects, and its notify
 * simply repaints the map.
 */
public class HostMap extends ScriptableObject implements Notifiable, java.awt.event.MouseListener
{
    private Map map;                                    // The map
    private Function spaceFunction;                     // The spaces function, as Javascript
    private ScriptableObject spaceArray;                // The spaces as Javascript
    /**
     * Indexed [x][y]. A cell's list stays null until a piece first lands there, and index 0 holds
     * the most recently placed or moved piece.
     */
    private List<HostPiece>[][] pieces;                  // The pieces on this map
    /**
     * mousePressed calls this only when it is a Function; any other value is ignored.
     */
    private Object onclick = null;                      // The onclick function
    
    public Object getOnclick() { return onclick; }
    
    public void setOnclick(Object onclick) { this.onclick = onclick; }
    
    /**
     * A zero width or height becomes 1 and a zero tilesize becomes 48, so zero arguments still
     * give a usable map. Negative values are not checked here.
     */
    public void jsConstructor(int width, int height, int tilesize)
    {
        if(width == 0) width = 1;
        if(height == 0) height = 1;
        if(tilesize == 0) tilesize = 48;
        
        // Set up JS properties and functions
        defineProperty("width", getClass(),
            READONLY);
        defineProperty("height", getClass(),
            READONLY);
        defineProperty("cellsize", getClass(),
            PERMANENT);
        defineProperty("spaces", getClass(),
            PERMANENT);
        defineProperty("window", getClass(),
            READONLY);
        defineProperty("onclick", getClass(),
            0);
        defineFunctionProperties(new String[]{
            "repaint", "place", "remove", "move", "pieces" }, getClass(), READONLY);
        
        // An unchecked raw array, since Java cannot create an array of List<HostPiece> directly.
        pieces = new List[width][height];
        map = new WrappedMap(width, height, tilesize);
        // Presses reach mousePressed, which acts only when the event source is a CellComponent.
        map.addMouseListener(this);
        map.setBorder(BorderFactory.createLineBorder(Color.black, 5));
        map.revalidate();
        // No spaces are set yet, so this first repaint builds the default checkerboard.
        repaint();
    }
    
    public String getClassName() { return "Map"; }
    
    public Map getMap() { return map; }
    
    // A map with square cells of the given size.
    private class WrappedMap extends Map
    {
        public WrappedMap(int width, int height, int cellsize)
        {
            super(width, height, new Dimension(cellsize, cellsize));
        }
    }
    
    // Returns a JS array-like object containing the pieces on the given map coordinates.
    public ScriptableObject pieces(int x, int y)
    {
        // The object is created with a PieceNotifiable for this cell, so its notify rebuilds the
        // cell's pieces from the object's indexed entries. length is stored as a string.
        Utils.GenericObject ret = Utils.createObj(new PieceNotifiable(x, y));
        ret.putNoNotify("length", ret, "0");
        // An empty or never-used cell yields an object with length "0" and no entries.
        if(pieces[x][y] == null) return ret;
        
        int n = 0;
        for(HostPiece p : pieces[x][y])
            ret.putNoNotify(n++, ret, p);
        ret.putNoNotify("length", ret, String.valueOf(pieces[x][y].size()));
        return ret;
    }
    
    // Notifiable piece array associated with the given x and y coordinates.
    private class PieceNotifiable implements Notifiable
    {
        int x, y;
        
        public PieceNotifiable(int x, int y)
        { this.x = x; this.y = y; }
        
        /**
         * Reads indices 0, 1, 2 and on until an entry is null or missing, and keeps only HostPiece
         * values; other values are skipped without ending the scan. For example, [a, "x", b, null,
         * c] yields a and b.
         */
        public void notify(ScriptableObject src)
        {
            List<HostPiece> list = new ArrayList<HostPiece>();
            
            int n = 0;
            for(Object obj = src.get(n, src);
                obj != null && obj != NOT_FOUND;
                obj = src.get(n, src))
            {
                if(obj instanceof HostPiece)
                    list.add((HostPiece)obj);
                n++;
            }
            
            if(pieces[x][y] != null)
                clear(x, y);
            // Goes last to first because place inserts at index 0, so the final order matches the
            // array: for [a, b], b is placed and then a goes in front, giving [a, b].
            for(int k = list.size() - 1; k >= 0; k--)
                place(list.get(k), x, y);
        }
    }
    
    // Sets the spaces array/function
    public void setSpaces(ScriptableObject spaces)
    {
        // A function replaces any array and an array replaces any function. A null argument leaves
        // the current source as it is, but repaint still runs.
        if(spaces instanceof Function)
        {
            spaceFunction = (Function)spaces;
            spaceArray = null;
        }
        else if(spaces != null)
        {
            spaceArray = spaces;
            spaceFunction = null;
        }
repaint();
    }
    
    // Removes all pieces at the given coordinates
    public void clear(int x, int y)
    {
        // Only the pieces' cells are taken off the component; each piece keeps its own map
        // reference, and the emptied list stays in place rather than going back to null.
        if(pieces[x][y] != null)
        {
            for(HostPiece piece : pieces[x][y])
                map.removePiece(piece.getCell());
            pieces[x][y].clear();
            map.repaint();
        }
    }
    
    public Object getSpaces()
    {
        if(spaceFunction != null)
            return spaceFunction;
        else
            return spaceArray;
    }
    
    // Called by clients to repaint the map
    public void repaint()
    {
        // The function is called once per cell as f(x, y), with the map as both scope and this,
        // and the result goes through parseReturn.
        if(spaceFunction != null)
        {
            // Context.exit runs in the finally block, so the context is released even if the
            // script throws.
            Context ctx = Context.enter();
            try
            {
                for(int x = 0; x < map.getMapWidth(); x++)
                {
                    for(int y = 0; y < map.getMapHeight(); y++)
                    {
                        Object ret = spaceFunction.call(ctx, this, this, new Object[]{x, y});
                        map.putSpace(x, y, parseReturn(ret));
                    }
                }
            }
            finally
            {
                Context.exit();
            }
        }
        else if(spaceArray != null)
        {
            // A column that is missing or not a scriptable object leaves that column's cells as
            // they were.
            for(int x = 0; x < map.getMapWidth(); x++)
            {
                Object col = ScriptableObject.getProperty(spaceArray, x);
                if(col instanceof ScriptableObject)
                {
                    for(int y = 0; y < map.getMapHeight(); y++)
                    {
                        Object cell =
                            ScriptableObject.getProperty((Scriptable)col, y);
                        map.putSpace(x, y, parseReturn(cell));
                    }
                }
            }
        }
        else  // Make a default Javascript-esque array
        {
            // Storing spaceArray here means later repaints take the array branch. Cell (0,0) is
            // white, and colours alternate down each column and from one column to the next.
            MapCell white = new ColorCell(Color.WHITE, null, false);
            MapCell gray = new ColorCell(Color.GRAY, null, false);

            spaceArray = Utils.createObj(this);

            for(int x = 0; x < map.getMapWidth(); x++)
            {
                Utils.GenericObject col = Utils.createObj(this);
                ((Utils.GenericObject)spaceArray).putNoNotify(x, spaceArray, col);

                // Odd columns start gray: (1,0) is gray, (1,1) white, while (0,0) is white.
                MapCell start = x % 2 == 1 ? gray : white;
                for(int y = 0; y < map.getMapHeight(); y++)
                {
                    // The array holds colour names, so reading spaces back gives strings that
                    // parseReturn accepts.
                    col.putNoNotify(y, col, start == gray ? "gray" : "white");
                    map.putSpace(x, y, start);
                    start = start == gray ? white : gray;
                }
            }
        }
        map.repaint();
    }
    
    // Converts a spaces value into a map cell.
    public MapCell parseReturn(Object ret)
    {
        // A string is passed to Utils.getColor; any other value, including null, undefined or a
        // number, gives a black cell.
        if(ret instanceof String)
            return new ColorCell(Utils.getColor((String)ret), null, false);
        else
            return new ColorCell(Color.black, null, false);
    }
    
    public int getWidth() { return map.getMapWidth(); }
    public int getHeight() { return map.getMapHeight(); }
    /**
     * Cells are square, so the width alone gives the size.
     */
    public int getCellsize() { return map.getCellsize().width; }
    
    // Error functions, as the map dimensions cannot be set
    public void setWidth(int width)
    {
        throw new EvaluatorException("Cannot change the dimensions " +
            "of a map after it's been made.");
    }
    public void setHeight(int height)
    {
        throw new EvaluatorException("Cannot change the dimensions " +
            "of a map after it's been made.");
    }
    
    // The cellsize of this game window may be changed.
    public void setCellsize(int cellsize)
    {
        // Zero and negative sizes are rejected before the component is changed.
        if(cellsize <= 0)
            throw new EvaluatorException("Cellsize must be at least 1.");
        map.setCellsize(new Dimension(cellsize, cellsize));
    }
    
    // Places an onscreen piece on the map at the given coordinates.
    public void place(HostPiece piece, int x, int y)
    {
        // Bounds are checked before null, so a null piece aimed off the map still throws.
        if(!map.inBounds(x, y))
            throw new EvaluatorException("(" + x + ", " + y + ") is off the edge of the map.");
        if(piece == null)
            return;
        
        map.putPiece(x, y, piece.getCell());
        piece.setMap(this);
        if(pieces[x][y] == null)
            pieces[x][y] = new ArrayList<HostPiece>();
        // Index 0 makes this piece the first one mousePressed offers the click to.
        pieces[x][y].add(0, piece);
        // Stores the coordinates that remove and move later use to find the piece's list.
        piece.setPointNoNotify(x, y);
    }
    
    // Removes the target piece from the map (without deleting it)
    public void remove(HostPiece piece)
    {
        if(piece.getMap() == this)
        {
            map.removePiece(piece.getCell());
            map.repaint();
            // The piece's stored x and y pick the list, and they are cast to Integer.
            pieces[(Integer)piece.getX()][(Integer)piece.getY()].remove(piece);
            piece.setMap(null);
        }
        else
            throw new EvaluatorException("Piece " + piece + " is not on this map.");
    }
    
    // Moves an onscreen piece from one place to another on the map.
    public void move(HostPiece piece, int endx, int endy, int duration, int steps)
    {
        if(!map.inBounds(endx, endy))
            throw new EvaluatorException("(" + endx + ", " + endy + ") is off the edge of the map.");
        // As in the constructor, a zero duration or step count falls back to 250 or 10.
        if(duration == 0)
            duration = 250;
        if(steps == 0)
            steps = 10;
        
        // A piece that is not on this map loses no list entry; it is only attached to this map.
        if(piece.getMap() == this)
            pieces[(Integer)piece.getX()][(Integer)piece.getY()].remove(piece);
        else
            piece.setMap(this);
        if(pieces[endx][endy] == null)
            pieces[endx][endy] = new ArrayList<HostPiece>();
        pieces[endx][endy].add(0, piece);
        piece.setPointNoNotify(endx, endy);
        // The lists and the piece's coordinates are already updated, so pieces() reports the
        // destination while the animation thread is still running.
        Thread thread = map.animateMove(piece.getCell(), endx, endy, duration, steps);
        thread.start();
    }
    
    /**
     * Any change reported through a Notifiable-backed object repaints the whole map.
     */
    public synchronized void notify(ScriptableObject src)
    {
        repaint();
    }
    
    // MouseListener methods
    public void mouseClicked(java.awt.event.MouseEvent e) {}
    public void mouseEntered(java.awt.event.MouseEvent e) {}
    public void mouseExited(java.awt.event.MouseEvent e) {}
    public void mouseReleased(java.awt.event.MouseEvent e) {}
    public void mousePressed(java.awt.event.MouseEvent e)
    {
        Context ctx = Context.enter();
        try
        {
            // The -1 defaults make inBounds fail for events that do not come from a cell. The
            // early return still runs the finally block's Context.exit.
            int x = -1;
            int y = -1;
            if(e.getSource() instanceof CellComponent)
            {
                x = ((CellComponent)e.getSource()).getMapX();
                y = ((CellComponent)e.getSource()).getMapY();
            }
            
            if(!map.inBounds(x, y))
                return;
            
            // Buttons other than 1 to 3, including no button, are reported as 4.
            int btn = 4;
            if(e.getButton() == e.BUTTON1)
                btn = 1;
            if(e.getButton() == e.BUTTON2)
                btn = 2;
            if(e.getButton() == e.BUTTON3)
                btn = 3;
            Object[] args = new Object[]{x, y, btn};
            
            boolean skipMap = false;
            List<HostPiece> pieces = this.pieces[x][y];
            if(pieces != null)
            {
                // Piece handlers run top piece first and receive (x, y, button) with the piece as
                // this. A handler that returns true stops the remaining pieces and the map's own
                // onclick.
                // A copy, so a handler may move or remove pieces here.
                for(HostPiece p : new ArrayList<HostPiece>(pieces))
                    if(p.getOnclick() instanceof Function)
                    {
                        Object next = ((Function)p.getOnclick()).call(
                            ctx, this, p, args);
                        // Only a Boolean true stops the chain; any other return value lets the
                        // next handler run.
                        if(next.equals(Boolean.TRUE))
                        {
                            skipMap = true;
                            break;
                        }
                    }
            }
            
            if(onclick instanceof Function &&
                !skipMap)
            {
                ((Function)getOnclick()).call(ctx, this, this, args);
            }
        }
        catch(Exception exc)
        {
            // Errors from handlers appear in the window's panel prefixed with "!!"; with no window
            // set, they are dropped.
            if(getWindow() != null)
                getWindow().getMapPanel().showString("!! " + exc.getMessage());
        }
        finally
        {
            Context.exit();
        }
    }
    
    public HostGameWindow getWindow() { return window; }
    public void setWindow(HostGameWindow window) { this.window = window; }
    private HostGameWindow window;
}
