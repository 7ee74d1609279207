package org.zaltelor.OldCartographer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;

//A board of width x height spaces, each a CellComponent laid out inside the map's border. A press
//on a space reaches the map's own mouse listeners with that space's CellComponent as the source.
public class Map extends JComponent {
	private int mapWidth, mapHeight;
	private Dimension cellsize;
	private CellComponent[][] cells;
	//Pieces on their way from one space to another, at their current position in pixels.
	private ConcurrentHashMap<MapCell, Point> moving = new ConcurrentHashMap<MapCell, Point>();

	public Map(int width, int height, Dimension cellsize) {
		mapWidth = width;
		mapHeight = height;
		this.cellsize = cellsize;
		cells = new CellComponent[width][height];
		MouseAdapter forward = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				for (MouseListener listener : getMouseListeners()) {
					listener.mousePressed(e);
				}
			}
		};
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				cells[x][y] = new CellComponent(x, y);
				cells[x][y].addMouseListener(forward);
				add(cells[x][y]);
			}
		}
	}

	public int getMapWidth() {
		return mapWidth;
	}

	public int getMapHeight() {
		return mapHeight;
	}

	public Dimension getCellsize() {
		return cellsize;
	}

	public void setCellsize(Dimension cellsize) {
		this.cellsize = cellsize;
		revalidate();
		repaint();
	}

	public boolean inBounds(int x, int y) {
		return x >= 0 && y >= 0 && x < mapWidth && y < mapHeight;
	}

	public void putSpace(int x, int y, MapCell space) {
		cells[x][y].space = space;
		cells[x][y].repaint();
	}

	public void putPiece(int x, int y, MapCell piece) {
		cells[x][y].pieces.add(piece);
		cells[x][y].repaint();
	}

	public void removePiece(MapCell piece) {
		takeOff(piece);
		repaint();
	}

	//Takes the piece off its space, or out of a move, and returns where it was drawn, or null.
	private Point takeOff(MapCell piece) {
		Point at = moving.remove(piece);
		for (CellComponent[] column : cells) {
			for (CellComponent cell : column) {
				if (cell.pieces.remove(piece)) {
					at = origin(cell.getMapX(), cell.getMapY());
				}
			}
		}
		return at;
	}

	//The thread, not yet started, slides the piece from its space to (endx, endy) and sets it down
	//there. A piece that is not on this map appears at the end at once.
	public Thread animateMove(final MapCell piece, final int endx, final int endy, final int duration, final int steps) {
		return new Thread() {
			@Override
			public void run() {
				Point from = takeOff(piece);
				Point to = origin(endx, endy);
				moving.put(piece, from == null ? to : from);
				try {
					for (int i = 1; from != null && i <= steps; i++) {
						Thread.sleep(duration / steps);
						moving.replace(piece, new Point(from.x + (to.x - from.x) * i / steps, from.y + (to.y - from.y) * i / steps));
						repaint();
					}
				} catch (InterruptedException e) {
					//Set the piece down at once.
				}
				//A piece removed on the way stays removed.
				if (moving.remove(piece) != null) {
					cells[endx][endy].pieces.add(piece);
				}
				repaint();
			}
		};
	}

	private Point origin(int x, int y) {
		Insets insets = getInsets();
		return new Point(insets.left + x * cellsize.width, insets.top + y * cellsize.height);
	}

	@Override
	public Dimension getPreferredSize() {
		Insets insets = getInsets();
		return new Dimension(mapWidth * cellsize.width + insets.left + insets.right,
				mapHeight * cellsize.height + insets.top + insets.bottom);
	}

	@Override
	public void doLayout() {
		for (CellComponent[] column : cells) {
			for (CellComponent cell : column) {
				cell.setBounds(new Rectangle(origin(cell.getMapX(), cell.getMapY()), cellsize));
			}
		}
	}

	@Override
	protected void paintChildren(Graphics g) {
		super.paintChildren(g);
		for (java.util.Map.Entry<MapCell, Point> entry : moving.entrySet()) {
			Point at = entry.getValue();
			entry.getKey().draw(g.create(at.x, at.y, cellsize.width, cellsize.height), cellsize.width, cellsize.height);
		}
	}
}
