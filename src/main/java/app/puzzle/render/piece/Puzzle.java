/*
 * Keeps a jigsaw as a list of piece clusters whose order is draw order: index 0 is drawn first,
 * and in state 3 the last cluster is handled as the moving one and drawn on top. Clusters come
 * either from a fresh grid with matching edge codes or from the XML that save writes and
 * loadFromStream reads back. Drawing binds textures in setupRender, points GL at one shared
 * 12-vertex array, lets each cluster draw, then calls unbindTextures. After a drag, snapAndMerge
 * snaps pieces home, merges clusters into the moving one and reorders the list.
 */
package app.puzzle.render.piece;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLES11;

import app.geometry.BoundingBox;
import app.geometry.Clock;
import app.geometry.DragState;
import app.geometry.TileKey;
import app.puzzle.render.TextureState;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Puzzle {

	public final List<PieceCluster> groups;
	public final int columns, rows;

	public final ShortBuffer vertexBuffer;
	
	/**
	 * Saved and restored with the puzzle; this class only stores them.
	 */
	public float lastAreaWidth = 0, lastAreaHeight = 0;

	/**
	 * Passed to every tryMerge call in snapAndMerge.
	 */
	public final DragState ds = new DragState();


	
	/**
	 * Builds clusters in row-major order, so while building, index y·columns + x is cell (x, y)
	 * and its first piece holds that cell's codes.
	 */
	public Puzzle(final int columns, final int rows, final BoundingBox puzzleBounding,
			final boolean exposedBorders)
	{
		this(columns, rows);
		
		for (int y = 0; y < this.rows; y++)
			for (int x = 0; x < this.columns; x++)
			{
				// All four codes start at 0; a side keeps 0 only where the grid has no neighbour
				// on it.
				TileKey tile = new TileKey(0, 0, 0, 0);
				
				if (x > 0)
				{
					PieceCluster leftGroup = groups.get(y * this.columns + x - 1);
					Piece leftPiece = leftGroup.pieces.get(0);
					int code = leftPiece.tile.tileHeight;
					// Pairs codes 1↔2, 3↔4 … 13↔14: a left neighbour's right code 6 gives this
					// left side 5, and 5 gives 6.
					if (code % 2 == 0) code--;
					else code++;
					tile.tileRow = (short) code;
				}
				if (y > 0)
				{
					PieceCluster topGroup = groups.get((y - 1) * this.columns + x);
					Piece topPiece = topGroup.pieces.get(0);
					int code = topPiece.tile.tileWidth;
					if (code % 2 == 0) code--;
					else code++;
					tile.tileCol = (short) code;
				}
				if (x < this.columns - 1)
					tile.tileHeight = (short) ((int) (Math.random() * 1000) % (16 - 2) + 1);
				if (y < this.rows - 1)
					tile.tileWidth = (short) ((int) (Math.random() * 1000) % (16 - 2) + 1);
				
				PieceCluster pg = new PieceCluster(x, y, this.columns, this.rows, tile, puzzleBounding, exposedBorders);
				groups.add(pg);
			}
	}
	
	/**
	 * Reads the XML written by save. Tag values carry over until the closing ficha tag
	 * builds a piece from them.
	 */
	public static void loadFromStream(FileInputStream fis, Puzzle puzzle, int columns, int rows)
	{
		// Create a new pull parser
		XmlPullParserFactory pullParserFactory;
		XmlPullParser parser;

		int eventType;
		// One mutable set of carried values, so a tag missing inside a ficha reuses the previous
		// piece's value.
		TileKey lastTile = new TileKey(0, 0, 0, 0);
		short lastCX, lastCY;
		float lastRot, lastX, lastY;

		lastCX = lastCY = 0;
		lastRot = lastX = lastY = 0;

		try
		{
			pullParserFactory = XmlPullParserFactory.newInstance();
			parser = pullParserFactory.newPullParser();

			parser.setInput(fis, "UTF-8");

			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("grup"))
					{
						// Each piece is appended to the most recently opened grup, so a ficha
						// ending before any grup makes get(-1) throw.
						puzzle.groups.add(new PieceCluster());
					}
					else if (name.equalsIgnoreCase("costats"))
					{
						String[] sides = parser.nextText().split(" ");
						// The costats order is top, right, bottom, left, the same order save
						// writes.
						lastTile.tileCol = Short.parseShort(sides[0]);
						lastTile.tileRow = Short.parseShort(sides[3]);
						lastTile.tileWidth = Short.parseShort(sides[2]);
						lastTile.tileHeight = Short.parseShort(sides[1]);
					}
					else if (name.equalsIgnoreCase("coordenades"))
					{
						String posS[] = parser.nextText().split(" ");
						// Grid cell indices, parsed as int and narrowed to short.
						lastCX = (short) Integer.parseInt(posS[0]);
						lastCY = (short) Integer.parseInt(posS[1]);
					}
					else if (name.equalsIgnoreCase("rotacio"))
					{
						lastRot = Float.parseFloat(parser.nextText());
					}
					else if (name.equalsIgnoreCase("posicio"))
					{
						String posS[] = parser.nextText().split(" ");
						lastX = Float.parseFloat(posS[0]);
						lastY = Float.parseFloat(posS[1]);
					}
					else if (name.equalsIgnoreCase("lastAreaSize"))
					{
						String posS[] = parser.nextText().split(" ");
						puzzle.lastAreaWidth = Float.parseFloat(posS[0]);
						puzzle.lastAreaHeight = Float.parseFloat(posS[1]);
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("ficha"))
					{
						Piece piece = new Piece(lastCX, lastCY, columns, rows, lastRot, new TileKey(
								lastTile), lastX, lastY);
						puzzle.groups.get(puzzle.groups.size() - 1).pieces.add(piece);
					}
					break;
				default:
					break;
				}

				eventType = parser.next();
			}
		}
		catch (Exception e)
		{
			// Any parse error ends loading; groups and pieces already added stay in the puzzle.
			FirebaseCrashlytics.getInstance().recordException(e);
		}		
	}

	public Puzzle(final int columns, final int rows)
	{
		groups = new ArrayList<PieceCluster>();

		this.columns = columns;
		this.rows = rows;

		// 48 bytes hold 24 shorts, 12 (x, y) vertices: triangles on the top, right, bottom and
		// left of a 100 × 100 square, each closing at the origin, in the order Piece's texture
		// coordinates expect.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(8 * 6);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asShortBuffer();
		vertexBuffer.put(new short[] { 50, 50, -50, 50, 0, 0, 50, -50, 50, 50, 0, 0, -50, -50, 50,
				-50, 0, 0, -50, 50, -50, -50, 0, 0 });
		((Buffer) vertexBuffer).flip();
	}

	public void drawAll(final BoundingBox puzzleBounding, final int state, final int moveResult,
			final TextureState texState, boolean simpleMode, boolean transitioningScreens, 
			final boolean showShadow, int texIdBack, int texIdPicture, int texIdBorders, int texIdPreview)
	{
		setupRender(false, texState, simpleMode, texIdBack, texIdPicture, texIdBorders, texIdPreview);
        
        GLES11.glVertexPointer(2, GLES11.GL_SHORT, 0, vertexBuffer);
        
        final Iterator<PieceCluster> it = groups.iterator();
        // In state 3 the last group is skipped here and drawn after the shadow so it lies above
        // the others; state 2 passes true to every group's draw.
        if (state == 3)
        	while (it.hasNext())
        	{
        		PieceCluster pg = it.next();
        		if (pg != lastGroup())
        			pg.draw(puzzleBounding, moveResult, false, texState, transitioningScreens, simpleMode);
        	}
        else
        	while (it.hasNext())
        		it.next().draw(puzzleBounding, moveResult, state == 2, texState, transitioningScreens, simpleMode);

        // the last group is drawn on top of the others
        if (state == 3)
        {
            if (showShadow)
            {
                // Shadow pass: 20% black with texture unit 0 off, each piece offset by (+5, −5)
                // from its centre and without the unit 2 and 3 coordinates.
                GLES10.glColor4f(0, 0, 0, .2f);
                texState.setTextureEnabled(GLES10.GL_TEXTURE0, false);
        		final Iterator<Piece> itPieces = lastGroup().pieces.iterator();
                while (itPieces.hasNext()) 
                {
                	final Piece p = itPieces.next();
                	p.draw(p.centerX + 5, p.centerY + -5, texState, false);
                }
                texState.setTextureEnabled(GLES10.GL_TEXTURE0, true);
                GLES10.glColor4f(1, 1, 1, 1);
            }
            lastGroup().draw(puzzleBounding, moveResult, false, texState, transitioningScreens, simpleMode);
        }
        // simpleMode doubles as drawBorders, matching setupRender, which binds units 2 and 3 only
        // in simpleMode.
        unbindTextures(texState, simpleMode);
	}

	public void drawPreview(final BoundingBox puzzleBounding, 
			final TextureState texState, boolean simpleMode, int texIdBack, int texIdPicture, int texIdBorders, int texIdPreview)
	{
		setupRender(false, texState, simpleMode, texIdBack, texIdPicture, texIdBorders, texIdPreview);

		GLES11.glVertexPointer(2, GLES11.GL_SHORT, 0, vertexBuffer);
		
		final Iterator<PieceCluster> it = groups.iterator();
		while (it.hasNext())
			it.next().draw(puzzleBounding, 1, true, texState, false, simpleMode);
		
		unbindTextures(texState, simpleMode);
	}

	public void unbindTextures(final TextureState texState, boolean drawBorders)
	{
		// Unit 0 stays enabled and bound.
		texState.setTextureEnabled(GLES10.GL_TEXTURE1, false);
		texState.setClientArrayState(GLES10.GL_TEXTURE1, false);
		if (drawBorders)
		{
			texState.setTextureEnabled(GLES10.GL_TEXTURE2, false);
			texState.setClientArrayState(GLES10.GL_TEXTURE2, false);
			texState.setTextureEnabled(GLES10.GL_TEXTURE3, false);
			texState.setClientArrayState(GLES10.GL_TEXTURE3, false);
		}
	}
	
	/**
	 * Throws IndexOutOfBoundsException on an empty list; drawAll and snapAndMerge call it without
	 * checking.
	 */
	public PieceCluster lastGroup()
	{
		return groups.get(groups.size() - 1);
	}

	/**
	 * One group left counts as solved.
	 */
	public boolean isSolved()
	{
		return groups.size() == 1;	
	}
	
	
	
	/**
	 * bgMode true binds only the back texture to unit 0; otherwise unit 1 gets the picture and, in
	 * simpleMode, units 2 and 3 get borders and preview.
	 */
	public void setupRender(boolean bgMode, final TextureState texState,
			boolean simpleMode, int texIdBack, int texIdPicture, int texIdBorders, int texIdPreview)
	{
		GLES10.glColor4f(1, 1, 1, 1);

		texState.bindTexture(GLES10.GL_TEXTURE0, texIdBack);
		texState.setClientArrayState(GLES10.GL_TEXTURE0, true);

		if (!bgMode)
		{
			texState.bindTexture(GLES10.GL_TEXTURE1, texIdPicture);
			texState.setClientArrayState(GLES10.GL_TEXTURE1, true);
			if (simpleMode)
			{
				texState.bindTexture(GLES10.GL_TEXTURE2, texIdBorders);
				texState.setClientArrayState(GLES10.GL_TEXTURE2, true);
				texState.bindTexture(GLES10.GL_TEXTURE3, texIdPreview);
				texState.setClientArrayState(GLES10.GL_TEXTURE3, true);				
			}
		}
	}

	public void save(Context context, long solveTime,
			app.puzzle.data.Puzzle puzzle, int difficulty)
	{
		// Nothing is written for an empty grid, a solve time under 3000, or no groups.
		if (columns == 0) return;
		if (solveTime < 3000) return;
        if (groups.size() == 0) return;

		PieceCluster group;
		Piece piece;
		
		StringBuilder s = new StringBuilder();
		s.append("<puzzle>\n");
		s.append("\t<lastAreaSize>");
		s.append(lastAreaWidth);
		s.append(" ");
		s.append(lastAreaHeight);
		s.append("</lastAreaSize>\n");		
		for (int i = 0; i < groups.size(); i++)
		{
			group = groups.get(i);
			s.append("\t<grup>\n");
			for (int j = 0; j < group.pieces.size(); j++)
			{
				piece = group.pieces.get(j);
				s.append("\t\t<ficha>\n");
				
				s.append("\t\t\t<costats>");
				// Side order tileCol, tileHeight, tileWidth, tileRow is what loadFromStream reads
				// back as indices 0..3.
				s.append(piece.tile.tileCol);
				s.append(" ");
				s.append(piece.tile.tileHeight);
				s.append(" ");
				s.append(piece.tile.tileWidth);
				s.append(" ");
				s.append(piece.tile.tileRow);
				s.append("</costats>\n");
				
				s.append("\t\t\t<coordenades>");
				s.append(piece.gridX);
				s.append(" ");
				s.append(piece.gridY);
				s.append("</coordenades>\n");
				
				s.append("\t\t\t<rotacio>");
				s.append(piece.angle);
				s.append("</rotacio>\n");
				
				s.append("\t\t\t<posicio>");
				s.append(piece.centerX);
				s.append(" ");
				s.append(piece.centerY);
				s.append("</posicio>\n");
				
				s.append("\t\t</ficha>\n");
			}
			s.append("\t</grup>\n");
		}
		s.append("</puzzle>\n");

		String path = context.getFilesDir().getAbsolutePath();
		// One file per puzzle id and difficulty, overwritten on each save; if the jigsaws folder
		// is missing the open fails and the exception is only recorded.
		File outputFile = new File(path + "/jigsaws/" + puzzle.puzzleId + "_"
				+ difficulty + ".xml");
		try (FileOutputStream fos = new FileOutputStream(outputFile))
		{
			fos.write(s.toString().getBytes());
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Only acts in state 3, after the last group has moved; tryMerge and nudgeAway come from
	 * PieceCluster.
	 */
	public void snapAndMerge(final int state, final BoundingBox puzzleBounding, final int moveResult)
	{
		if (state != 3) return;

		boolean any = false, solvedAnyGroup = false;
        Piece p;
        float posX, posY;

        final PieceCluster lastGroup = lastGroup();
        final int columns = this.columns, rows = this.rows;
        lastGroup.dragStartX.clear();
        lastGroup.dragStartY.clear();
        // snap unrotated pieces lying close to their solved position
		if (moveResult == 2)
			for (int i = 0; i < lastGroup.pieces.size(); i++)
			{
				p = lastGroup.pieces.get(i);
				// Only unrotated pieces snap; the home position uses the same 66-unit grid as
				// Piece's constructor.
				if (p.angle == 0)
				{
					posX = puzzleBounding.getCenterX() + (p.gridX + .5f - columns * .5f) * 66;
					posY = puzzleBounding.getCenterY() + (rows / 2f - p.gridY - .5f) * 66;
					float dist = (float) Math.sqrt((p.centerX - posX)
							* (p.centerX - posX) + (p.centerY - posY)
							* (p.centerY - posY));
					// Euclidean distance under 10. Example: 4 × 4 grid, piece (0, 0) home at (cx −
					// 99, cy + 99); at (cx − 93, cy + 91) dist = √(36 + 64) = 10, no snap; at (cx
					// − 95, cy + 96) dist 5 snaps.
					if (dist < 10)
					{
						p.centerX = posX;
						p.centerY = posY;
						any = true;
					}
				}
				// Checked and reset per piece, so joinTime takes Clock.elapsed whenever any piece
				// snaps.
				if (any)
				{
					lastGroup.joinTime = Clock.elapsed;
					solvedAnyGroup = true;
					any = false;
				}
			}
		
		boolean done;
		
		// merge groups into the last one until no more merges happen
		while (true)
		{
			// After each merge the scan restarts from index 0 because the list changed; it ends
			// after a full pass with no merge.
			done = false;
			for (int j = 0; j < groups.size(); j++)
			{
				PieceCluster pg = groups.get(j);
				if (pg != lastGroup())
					if (pg.tryMerge(lastGroup(), ds))
					{
						// Makes pg the last group: the old last is removed, pg is appended, then
						// its old slot j is removed, which stays valid because j was below the old
						// last index.
						groups.remove(groups.size() - 1);
						groups.add(pg);
						groups.remove(j);
						if (pg.isAtPosition(this.columns, this.rows, puzzleBounding))
							solvedAnyGroup = true;
						done = true;
						break;
					}
			}
			if (!done) break;
		}

		// Runs on whichever group ends up last after merging.
		lastGroup().nudgeAway(puzzleBounding);
		if (solvedAnyGroup)
		{
			// A group that reached its home spot moves to index 0, so drawAll draws it first,
			// beneath the rest.
			groups.add(0, lastGroup());
			groups.remove(groups.size() - 1);
		}
	}
}
