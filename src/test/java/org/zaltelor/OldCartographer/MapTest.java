package org.zaltelor.OldCartographer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class MapTest {
	@Test
	void aMovedPieceNotOnTheMapAppearsAtOnceAndOneRemovedOnTheWayStaysRemoved() throws Exception {
		Map map = new Map(3, 3, new Dimension(10, 10));
		MapCell piece = new ColorCell(Color.RED, null, true);
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> map.animateMove(piece, 1, 2, 60000, 2).run());
		assertTrue(cell(map, 1, 2).pieces.contains(piece));

		Thread move = map.animateMove(piece, 2, 2, 400, 4);
		move.start();
		Thread.sleep(100);
		assertFalse(cell(map, 1, 2).pieces.contains(piece));
		map.removePiece(piece);
		move.join();
		assertFalse(cell(map, 2, 2).pieces.contains(piece));
	}

	private static CellComponent cell(Map map, int x, int y) {
		return (CellComponent) map.getComponent(x * map.getMapHeight() + y);
	}
}
