/*
 * Covers both edge cases of Map.animateMove: a piece that is off the map lands at once, and a
 * piece removed mid-move is not set down.
 */
package org.zaltelor.OldCartographer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class MapTest {
	@Test
	@Timeout(10)
	void aMovedPieceNotOnTheMapAppearsAtOnceAndOneRemovedOnTheWayStaysRemoved() throws Exception {
		Map map = new Map(3, 3, new Dimension(10, 10));
		MapCell piece = new ColorCell(Color.RED, null, true);
		// run(), not start(): with no starting point the move never sleeps.
		map.animateMove(piece, 1, 2, 60000, 2).run();
		assertTrue(cell(map, 1, 2).pieces.contains(piece));

		Thread move = map.animateMove(piece, 2, 2, 1000, 2);
		move.start();
		while (cell(map, 1, 2).pieces.contains(piece)) {
			Thread.sleep(10);
		}
		map.removePiece(piece);
		move.join();
		assertFalse(cell(map, 2, 2).pieces.contains(piece));
	}

	private static CellComponent cell(Map map, int x, int y) {
		// Cells were added column by column, so space (x, y) is child x * height + y.
		return (CellComponent) map.getComponent(x * map.getMapHeight() + y);
	}
}
