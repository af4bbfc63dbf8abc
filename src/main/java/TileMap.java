/*
 * Loads a level's tile grid and attribute grid from text resources into shared static arrays, cuts
 * the tile sheet into 16-pixel images, and answers pixel-based queries against those grids. load
 * must succeed before findAttrIndex, which reads attrGrid, and release drops the grids and the
 * sheet. The map size comes from the dimensions table, picked by level number in load and by
 * GameEngine.state in getMapWidth and getMapHeight.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class TileMap
{
	public static char[][] tileGrid;
	public static char[][] attrGrid;
	public Image tileImage;
	public Image[] tileImages;
	public int rows;
	public int cols;
	public static final int[][] dimensions;
	public static final int TILE_WIDTH = 16;
	public static final int TILE_HEIGHT = 16;
	public static short pendingMode;
	public static final short MODE_ONE = 1;
	public static final short MODE_TWO = 2;
	public static final short MODE_THREE = 3;
	
	static 
	{
		// First row holds widths, second row heights, one column per level
		dimensions = new int[][] { { 720, 896, 512, 896 }, { 1808, 1120, 1728, 1568 } };
	}
	
	public boolean load(final byte level, final String imagePath, final String tilePath, final String attrPath) {
		// Levels 2 to 5 map to table columns 0 to 3; e.g. level 3 gives index 1, so rows = 1120/16
		// = 70 and cols = 896/16 = 56.
		final int levelIndex = level - 2;
		try {
			this.tileImage = Image.createImage(imagePath);
			this.tileImages = GameUtil.tileImages(6, 11, TILE_WIDTH, TILE_HEIGHT, this.tileImage);
			this.rows = TileMap.dimensions[1][levelIndex] / TILE_HEIGHT;
			this.cols = TileMap.dimensions[0][levelIndex] / TILE_WIDTH;
			int row = 0;
			int col = 0;
			InputStream resourceAsStream = this.getClass().getResourceAsStream(tilePath);
			TileMap.tileGrid = new char[this.rows][this.cols];
			int read;
			// Fill the grid row by row, ignoring line breaks
			while (-1 != (read = resourceAsStream.read())) {
				// Bytes 10 and 13 are LF and CR. Characters past rows*cols are counted but not
				// stored, and a short file leaves the remaining cells as char 0.
				if (read != 10 && read != 13) {
					if (row < this.rows) {
						TileMap.tileGrid[row][col] = (char)read;
					}
					if (++col >= this.cols) {
						++row;
						col = 0;
					}
				}
			}
			resourceAsStream.close();
			int attrCol = 0;
			int attrRow = 0;
			resourceAsStream = this.getClass().getResourceAsStream(attrPath);
			TileMap.attrGrid = new char[this.rows][this.cols];
			int attrRead;
			// Uses the same layout rules as the tile grid.
			while (-1 != (attrRead = resourceAsStream.read())) {
				if (attrRead != 10 && attrRead != 13) {
					if (attrRow < this.rows) {
						TileMap.attrGrid[attrRow][attrCol] = (char)attrRead;
					}
					if (++attrCol >= this.cols) {
						++attrRow;
						attrCol = 0;
					}
				}
			}
			resourceAsStream.close();
			return true;
		}
		catch (Exception ex) {
			// Any failure, including a missing resource, returns false, and grids assigned before
			// the failure stay in place.
			ex.printStackTrace();
			return false;
		}
	}
	
	public void release() {
		TileMap.tileGrid = null;
		TileMap.attrGrid = null;
		this.tileImage = null;
		System.gc();
	}
	
	// Pixel coordinate to tile index (tiles are 16 pixels)
	public static final int pixelToRow(final int pixel) {
		// Shifting by 4 divides by 16, e.g. pixel 35 gives tile 2.
		return pixel >> 4;
	}
	
	public static final int pixelToCol(final int pixel) {
		return pixel >> 4;
	}
	
	/**
	 * Returns the given column of the first row whose key matches, or -1 if no key matches.
	 */
	public final int lookupTableValue(final int key, final int column) {
		for (int i = 0; i < GameData.tableKeys.length; ++i) {
			if (GameData.tableKeys[i] == key) {
				return GameData.tableValues[i][column];
			}
		}
		return -1;
	}
	
	public final int getMapWidth() {
		int levelIndex = 0;
		// States 3/20, 4/21 and 5/22 select columns 1 to 3, and any other state falls back to
		// column 0.
		if (GameEngine.state == 3 || GameEngine.state == 20) {
			levelIndex = 1;
		}
		if (GameEngine.state == 4 || GameEngine.state == 21) {
			levelIndex = 2;
		}
		if (GameEngine.state == 5 || GameEngine.state == 22) {
			levelIndex = 3;
		}
		return TileMap.dimensions[0][levelIndex];
	}
	
	public final int getMapHeight() {
		int levelIndex = 0;
		if (GameEngine.state == 3 || GameEngine.state == 20) {
			levelIndex = 1;
		}
		if (GameEngine.state == 4 || GameEngine.state == 21) {
			levelIndex = 2;
		}
		if (GameEngine.state == 5 || GameEngine.state == 22) {
			levelIndex = 3;
		}
		return TileMap.dimensions[1][levelIndex];
	}
	
	/**
	 * Returns the position of the first tile code equal to the attribute under pixel (x, y), or
	 * -1; attrGrid must be loaded and the pixel must lie inside the map.
	 */
	public static final short findAttrIndex(final int x, final int y) {
		final int row = pixelToRow(y);
		final int col = pixelToCol(x);
		short index = 0;
		while (index < GameData.tileCodes.length) {
			if (TileMap.attrGrid[row][col] == GameData.tileCodes[index]) {
				return index;
			}
			++index;
		}
		return -1;
	}
}
