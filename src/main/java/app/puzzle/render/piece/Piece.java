/*
 * Holds one jigsaw piece: its grid cell, world centre, rotation in degrees and edge codes, plus
 * three direct float buffers of texture coordinates computed once at construction. Each buffer
 * holds 12 (u, v) pairs, one per vertex of four triangles drawn against a 12-vertex position array
 * the caller must already have bound. texCoords0 maps the picture, while texCoords1 and texCoords2
 * pick regions of other textures from the four edge codes. draw renders the piece at a given
 * offset, and contains and move serve dragging.
 */
package app.puzzle.render.piece;

import android.opengl.GLES10;

import app.geometry.BoundingBox;
import app.geometry.TileKey;
import app.puzzle.render.TextureState;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Piece {

	public TileKey tile;
	public int gridX;
	public int gridY;
	public float centerX;
	public float centerY;
	/**
	 * Rotation in degrees, as passed to glRotatef; zero skips both rotate calls in draw.
	 */
	public float angle;
	public int code;
	
    /**
     * Each buffer is direct and native-ordered so GL can read it, sized 24 floats (12 vertices ×
     * 2), and flipped after filling so position is 0 and limit 24.
     */
    public FloatBuffer texCoords0;
    public FloatBuffer texCoords1;
    public FloatBuffer texCoords2;
	
	public final static float[] DIR_X = { -1, 0, 1, 0 }, DIR_Y = { 0, 1, 0, -1 },
								DIR_X_INV = { 1, 0, -1, 0 }, DIR_Y_INV = { 0, 1, 0, -1 };


	/**
	 * Leaves tile and all three buffers null, so setupTexCoords and draw need them assigned first.
	 */
	public Piece()
	{
	}

	/**
	 * Restores a piece at a given position and angle, as loadFromStream does; texture coordinates
	 * still come from gridX and gridY, so they follow the home cell, not the current centre.
	 */
	public Piece(int gridX, int gridY, int columns, int rows, float angle, TileKey tile, float centerX, float centerY)
	{
		this.gridX = gridX;
		this.gridY = gridY;
		this.centerX = centerX;
		this.centerY = centerY;
		this.angle = angle;

		ByteBuffer byteBuf = ByteBuffer.allocateDirect( 24 * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		texCoords0 = byteBuf.asFloatBuffer();

		byteBuf = ByteBuffer.allocateDirect( 24 * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		texCoords1 = byteBuf.asFloatBuffer();

		byteBuf = ByteBuffer.allocateDirect(24 * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		texCoords2 = byteBuf.asFloatBuffer();

		this.tile = tile;
		this.code = tile.classify();

		// Must run after tile and the grid fields are set, since setupTexCoords reads both.
		setupTexCoords(columns, rows);

		((Buffer) texCoords0).flip();
		((Buffer) texCoords1).flip();
		((Buffer) texCoords2).flip();
	}	

	/**
	 * Places the piece at its solved spot on a 66-unit grid centred on the bounds. With columns 4
	 * and gridX 0, x = cx + (0.5 − 2)·66 = cx − 99; with rows 4 and gridY 0, y = cy + (2 − 0.5)·66
	 * = cy + 99, so row 0 is at the top.
	 */
	public Piece(int gridX, int gridY, int columns, int rows, TileKey tile, BoundingBox puzzleBounding)
	{
		this.gridX = gridX;
		this.gridY = gridY;
		centerX = puzzleBounding.getCenterX() + (gridX + .5f - columns * .5f) * 66;
		centerY = puzzleBounding.getCenterY() + (rows / 2f - gridY - .5f) * 66;
		angle = 0;

		ByteBuffer byteBuf = ByteBuffer.allocateDirect( 24 * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		texCoords0 = byteBuf.asFloatBuffer();
		byteBuf = ByteBuffer.allocateDirect(24 * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		texCoords1 = byteBuf.asFloatBuffer();
		byteBuf = ByteBuffer.allocateDirect(24 * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		texCoords2 = byteBuf.asFloatBuffer();

		this.tile = tile;
		this.code = tile.classify();

		setupTexCoords(columns, rows);

		((Buffer) texCoords0).flip();
		((Buffer) texCoords1).flip();
		((Buffer) texCoords2).flip();
    }
	
	/**
	 * Puts all 24 floats into each buffer at its current position, so each must be at position 0
	 * with room for 24; a call after the constructor's flip would leave position at the limit.
	 */
	public void setupTexCoords(int columns, int rows)
	{
		// ncx and ncy are one cell's share of the texture; ocx and ocy add 17/66 of a cell on each
		// side, matching the 100-unit quad drawn per 66-unit cell (66 + 2·17 = 100). With 4
		// columns ncx = .25 and ocx ≈ .0644.
		float ncx = (1f / columns),
			  ocx = 17f * ncx / 66f,
			  ncy = 1f / rows,
			  ocy = 17f * ncy / 66f;
		float[] data = new float[24];
		// Three vertices (six floats) per triangle, triangles in the order top, right, bottom,
		// left of Puzzle's position array; the third vertex of each triangle gets the same
		// coordinate.
		data[0] = ncx * (gridX + 1) + ocx; data[1] = ncy * gridY - ocy;
		data[2] = ncx * gridX - ocx; data[3] = ncy * gridY - ocy;
		data[4] = ncx * (gridX + .25f) + ocx; data[5] = ncy * (gridY + .25f) + ocy;
		data[6] = ncx * (gridX + 1) + ocx; data[7] = ncy * (gridY + 1) + ocy;
		data[8] = ncx * (gridX + 1) + ocx; data[9] = ncy * gridY - ocy;
		data[10] = ncx * (gridX + .25f) + ocx; data[11] = ncy * (gridY + .25f) + ocy;
		data[12] = ncx * gridX - ocx; data[13] = ncy * (gridY + 1) + ocy;
		data[14] = ncx * (gridX + 1) + ocx; data[15] = ncy * (gridY + 1) + ocy;
		data[16] = ncx * (gridX + .25f) + ocx; data[17] = ncy * (gridY + .25f) + ocy;
		data[18] = ncx * gridX - ocx; data[19] = ncy * gridY - ocy;
		data[20] = ncx * gridX - ocx; data[21] = ncy * (gridY + 1) + ocy;
		data[22] = ncx * (gridX + .25f) + ocx; data[23] = ncy * (gridY + .25f) + ocy;	
		texCoords0.put(data);

		// quadrant offsets into the border texture
		float[][] offs = new float[][] { { 0, 0 }, { .5f, 0 }, { 0, .5f }, { .5f, .5f } };
		
		// Side i uses tileCol, tileHeight, tileWidth, tileRow for i = 0..3, the triangle order,
		// and appends three vertices to each of texCoords1 and texCoords2.
		for (int i = 0; i < 4; i++) {
			float off = -1f, dirX = 0, dirY = 0, offX = 0, offY = 0;
			switch (i) {
			// code % 4 picks one of four vertex orderings, (code / 4) % 2 and code / 8 pick the
			// column and row in a 2×2 grid, and the quadrant index shifts with the side. Example:
			// code 5 gives off 1, dirX 1, dirY 0.
			case 0:
				off = (float) (tile.tileCol % 4);
				dirX = (tile.tileCol / 4) % 2;
				dirY = (tile.tileCol / 8);
				offX = offs[tile.tileCol % 4][0]; offY = offs[tile.tileCol % 4][1];
				break;
			case 1:
				off = (float) (tile.tileHeight % 4);
				dirX = (tile.tileHeight / 4) % 2;
				dirY = (tile.tileHeight / 8);
				offX = offs[(tile.tileHeight + 3) % 4][0]; offY = offs[(tile.tileHeight + 3) % 4][1];
				break;
			case 2:
				off = (float) (tile.tileWidth % 4);
				dirX = (tile.tileWidth / 4) % 2;
				dirY = (tile.tileWidth / 8);
				offX = offs[(tile.tileWidth + 2) % 4][0]; offY = offs[(tile.tileWidth + 2) % 4][1];
				break;
			case 3:
				off = (float) (tile.tileRow % 4);
				dirX = (tile.tileRow / 4) % 2;
				dirY = (tile.tileRow / 8);
				offX = offs[(tile.tileRow + 1) % 4][0]; offY = offs[(tile.tileRow + 1) % 4][1];
				break;
			}
			// The same triangle goes into texCoords1 scaled to a half-texture cell and into
			// texCoords2 at quarter size, shifted by offX and offY.
			if (off == 0) {
				data = new float[6];
				data[0] = (dirX + 1) / 2f; data[1] = (dirY) / 2f;
				data[2] = (dirX) / 2f; data[3] = (dirY) / 2f;
				data[4] = (dirX + .5f) / 2f; data[5] = (dirY + .5f) / 2f;
				texCoords1.put(data);
					
				data = new float[6];
				data[0] = (dirX + 1) / 4f + offX; data[1] = (dirY) / 4f + offY;
				data[2] = (dirX) / 4f + offX; data[3] = (dirY) / 4f + offY;
				data[4] = (dirX + .5f) / 4f + offX; data[5] = (dirY + .5f) / 4f + offY;
				texCoords2.put(data);
			} else if (off == 1) {
				data = new float[6];
				data[0] = (dirX + 1) / 2f; data[1] = (dirY + 1) / 2f;
				data[2] = (dirX + 1) / 2f; data[3] = (dirY) / 2f;
				data[4] = (dirX + .5f) / 2f; data[5] = (dirY + .5f) / 2f;
				texCoords1.put(data);
					
				data = new float[6];
				data[0] = (dirX + 1) / 4f + offX; data[1] = (dirY + 1) / 4f + offY;
				data[2] = (dirX + 1) / 4f + offX; data[3] = (dirY) / 4f + offY;
				data[4] = (dirX + .5f) / 4f + offX; data[5] = (dirY + .5f) / 4f + offY;
				texCoords2.put(data);
			} else if (off == 2) {
				data = new float[6];
				data[0] = (dirX) / 2f; data[1] = (dirY + 1) / 2f;
				data[2] = (dirX + 1) / 2f; data[3] = (dirY + 1) / 2f;
				data[4] = (dirX + .5f) / 2f; data[5] = (dirY + .5f) / 2f;
				texCoords1.put(data);
				
				data = new float[6];
				data[0] = (dirX) / 4f + offX; data[1] = (dirY + 1) / 4f + offY;
				data[2] = (dirX + 1) / 4f + offX; data[3] = (dirY + 1) / 4f + offY;
				data[4] = (dirX + .5f) / 4f + offX; data[5] = (dirY + .5f) / 4f + offY;
				texCoords2.put(data);
			} else {
				data = new float[6];
				data[0] = (dirX) / 2f; data[1] =  (dirY) / 2f;
				data[2] = (dirX) / 2f; data[3] =  (dirY + 1) / 2f;
				data[4] = (dirX + .5f) / 2f; data[5] = (dirY + .5f) / 2f;
				texCoords1.put(data);
					
				data = new float[6];
				data[0] = (dirX) / 4f + offX; data[1] = (dirY) / 4f + offY;
				data[2] = (dirX) / 4f + offX; data[3] = (dirY + 1) / 4f + offY;
				data[4] = (dirX + .5f) / 4f + offX; data[5] = (dirY + .5f) / 4f + offY;
				texCoords2.put(data);
			}
		}
	}
	
	
	
	/**
	 * Callers must have bound the shared position array and textures (Puzzle.setupRender); this
	 * sets only texture coordinate pointers, with onlyBorder also feeding texCoords2 to units 2
	 * and 3. Translate and rotate are undone in reverse order after the 12-vertex draw, without
	 * the matrix stack, so the modelview ends as it began up to float rounding.
	 */
	public void draw(float viewportOffsetX, float viewportOffsetY, TextureState texState, boolean onlyBorder)
	{
		texState.setClientArrayState(GLES10.GL_TEXTURE0, true);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texCoords0);
        texState.setClientArrayState(GLES10.GL_TEXTURE1, true);
        GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texCoords1);
        if (onlyBorder)
        {
	         texState.setClientArrayState(GLES10.GL_TEXTURE2, true);
	         GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texCoords2);
	         texState.setClientArrayState(GLES10.GL_TEXTURE3, true);
	         GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texCoords2);
        }

        GLES10.glTranslatef(viewportOffsetX, viewportOffsetY, 0);
        if (angle != 0)
			GLES10.glRotatef(-angle, 0, 0, 1);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 12);
		if (angle != 0)
			GLES10.glRotatef(angle, 0, 0, 1);
		GLES10.glTranslatef(-viewportOffsetX, -viewportOffsetY, 0);
	}
	
	
	
	/**
	 * Axis-aligned square test of half-width collisionDistSq around the centre; bounds are
	 * exclusive and angle is ignored.
	 */
	public boolean contains(float fingerX, float fingerY, float collisionDistSq)
	{
		return fingerX > centerX - collisionDistSq && fingerX < centerX + collisionDistSq &&
				fingerY > centerY - collisionDistSq && fingerY < centerY + collisionDistSq;
	}

	
	
	/**
	 * Adds a delta rather than setting an absolute position.
	 */
	public void move(float finX, float finY)
	{
		centerX += finX;
		centerY += finY;
	}
}
