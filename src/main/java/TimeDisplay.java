/*
 * Draws the race display and its result boxes: a text lap timer, a speed and gear readout built
 * from digit images, a list of row times with differences, and a three-entry summary with a total.
 * Each draw method reads shared GameState fields (graphics, screenSize, screen dimensions, track,
 * stage, the time tables and menu strings) and branches on screenSize 0, 1 or 2. Layouts 1 and 2
 * lay the same content out along the other axis, and in drawCounter they also rotate the images by
 * 90 or 270 degrees. Millisecond times are split into minutes, seconds and hundredths and printed
 * as two-digit fields. loadImages must run before drawCounter, and TextRenderer.selectLine is
 * called before each text draw.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Every member is static, so the loaded images and timeParts are single shared copies that all
 * callers read and overwrite.
 */
public final class TimeDisplay
{
	/**
	 * Twelve images filled by loadImages. Indices 0 to 9 are the speed digits, and drawCounter
	 * also uses index 10 for gear 0 and index 11 for any negative gear.
	 */
	private static Image[] digitImages;
	/**
	 * Gauge image drawn after the three speed digits. Its width and height also set where the
	 * digits go in every layout.
	 */
	private static Image displayImage;
	
	// minutes, seconds and hundredths of the current lap time
	public static int[] timeParts;
	
	/**
	 * Loads the twelve digit images and the gauge image, then fills timeParts from the current lap
	 * time. An exception from any load, or from updateTimeParts, is only printed. Entries after
	 * the failing one then stay null and timeParts may stay unset, while drawCounter reads these
	 * images without checks. GameState.lapTimes and GameState.track must be ready before this
	 * call, because updateTimeParts reads them.
	 */
	public static void loadImages()
	{
		// Size 12 covers the ten digits plus the two extra gear images at 10 and 11 that
		// drawCounter indexes.
		digitImages = new Image[12];
		
		try
		{
			// The path is built from the loop index, so image i is the one drawCounter picks when
			// it needs index i. The numbering of the files therefore has to match the digit and
			// gear indices.
			for (int i=0; i<digitImages.length; i ++)
			{
				digitImages[i] = ImageLoader.loadEncryptedImage( "/content/interface/mph/" + i + "_mph.png" );
			}
			
			// Loaded only after all twelve digit images succeed, so a failed digit load also
			// leaves displayImage null.
			displayImage = ImageLoader.loadEncryptedImage("/content/interface/anzeige_mph.png");
			
			// Runs last, inside the try, so a load failure earlier in the method also skips
			// filling timeParts.
			updateTimeParts();
		}
		catch (Exception e)
		{
			System.out.println( e.toString() );
		}
	}
	
	/**
	 * Replaces timeParts with a new three-element array holding minutes wrapped to 0 to 99,
	 * seconds and hundredths of the current track's lap time. Anyone holding the previous array
	 * keeps the old values, because the field is reassigned rather than written in place.
	 */
	public static void updateTimeParts()
	{
		// Reads the entry for the current track, so GameState.lapTimes must have at least
		// track + 1 entries before this is called.
		long millisTime = GameState.lapTimes[GameState.track];
		
		// A new array on every call; existing readers of the old reference are not updated.
		timeParts = new int[3];
		// Worked example, 83456 ms: 83456 / 60000 is 1 minute, and % 100 keeps the minutes field
		// to two digits.
		timeParts[0] = (int)(millisTime / 60000) % 100;
		// Seconds are the total whole seconds minus those already counted as minutes: 83456 / 1000
		// = 83, and 83 - 60 = 23.
		timeParts[1] = (int)millisTime / 1000 - timeParts[0] * 60;
		// Hundredths come from the leftover milliseconds divided by 10: 83456 - 60000 - 23000 =
		// 456, which gives 45. Integer division drops the last digit instead of rounding it.
		timeParts[2] = (int)((millisTime - timeParts[0] * 60000 - timeParts[1] * 1000) / 10);
	}
	
	/**
	 * Formats millisTime as MM:SS:HH and draws it at a corner position chosen by screenSize. It
	 * splits the time into a local array, so timeParts is left as it was.
	 */
	public static void drawTime(long millisTime)
	{
		// Same split as updateTimeParts. For 65070 ms this yields 1 minute, 5 seconds and 7
		// hundredths.
		int[] tempTimeParts = new int[3];
		tempTimeParts[0] = (int)(millisTime / 60000) % 100;
		tempTimeParts[1] = (int)millisTime / 1000 - tempTimeParts[0] * 60;
		tempTimeParts[2] = (int)((millisTime - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
		
		// Each field is written as its tens digit then its units digit, so 1, 5 and 7 become
		// "01:05:07". The empty strings make every + a string join, so the two digits are placed
		// side by side instead of being added as numbers.
		String time =	"" + tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
						+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
						+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
						
		// The text line style must be selected before the draw call, because TextRenderer draws
		// with whatever line was selected last.
		TextRenderer.selectLine(1);
		
		// Only the three layouts below draw. Any other screenSize value leaves the timer off the
		// screen.
		switch(GameState.screenSize)
		{
			case 0:
				// Layout 0 anchors the left edge of the text 50 pixels in from the right side of
				// the screen, at the top.
				TextRenderer.drawLeft(time, GameState.screenWidth - 50, 0);
				break;
			case 1:
				// Layout 1 centres the text on a point 10 pixels in from the right and 54 pixels
				// up from the bottom.
				TextRenderer.drawCenter(time, GameState.screenWidth - 10, GameState.screenHeight - 54);
				break;
			case 2:
				// Layout 2 passes x 0 and y 54 to drawRight, so where the text lands depends on
				// how TextRenderer aligns right-aligned text.
				TextRenderer.drawRight(time, 0, 54);
				break;
		}
	}
	
	/**
	 * Draws a boxed list with one row per value in lapList. Each row compares its value with
	 * GameState.sectorTimes for the current track, and the last row compares lapTime with
	 * trackLengths. lapEntry must be at least as long as lapList, and sectorTimes[track] must
	 * be too.
	 */
	public static void drawResultList(long[] lapList, byte[] lapEntry, long lapTime)
	{
		// One scratch array is reused for every time and difference in the rows below. Each split
		// must be turned into text before the next split overwrites it.
		int[] tempTimeParts = new int[3];
		
		// All three layouts draw the same content: a heading from string 89, one row per lapList
		// entry with its time and its difference from the sector time, a separator, a heading from
		// string 90, and the lapTime row compared with trackLengths. Any other screenSize value
		// draws nothing.
		switch(GameState.screenSize)
		{
			case 0:
			{
				// The box grows with the number of rows n: height is 50 + 8n and the top is at
				// centre - 25 - 4n, so it stays vertically centred. For n = 3 the box is 74 pixels
				// tall and starts 37 pixels above the centre.
				GameState.graphics.setColor(0xffffff);
				GameState.graphics.fillRect(GameState.screenWidth / 2 - 60, GameState.screenHeight / 2 - 25 - 4 * lapList.length, 120, 50 + 8 * lapList.length);
				GameState.graphics.setColor(0x888888);
				GameState.graphics.drawRect(GameState.screenWidth / 2 - 60, GameState.screenHeight / 2 - 25 - 4 * lapList.length, 120, 50 + 8 * lapList.length );
				
				// Style 2 is used for headings. Rows switch to style 3 or 4 below, and the heading
				// style is selected again before the second heading.
				TextRenderer.selectLine(2);
				// The first heading sits 2 pixels below the box top, and this running y then moves
				// down through the rows.
				int screenHeight = GameState.screenHeight / 2 - 23 - 4 * lapList.length;
				TextRenderer.drawLeft( GameState.mainMenu.getString(89).toUpperCase(), GameState.screenWidth / 2 - 55, screenHeight );
				
				// A 4-pixel step before the rows. Each row is then drawn 8 pixels below the
				// running y, so the first row lands 12 pixels under the heading.
				screenHeight += 4;
				
				// An empty lapList draws no rows, and the separator and total still follow
				// directly under the heading.
				for (int i=0; i<lapList.length; i ++)
				{
					long millisTime = lapList[i];
					
					tempTimeParts[0] = (int)(millisTime / 60000) % 100;
					tempTimeParts[1] = (int)millisTime / 1000 - tempTimeParts[0] * 60;
					tempTimeParts[2] = (int)((millisTime - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
					
					String time =	"" + tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
									+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
									+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
					
					// Positive when the row is faster than the stored sector time. For a sector
					// time of 30000 and a row of 31250 the result is -1250, so the text starts "+
					// " and 1250 is printed as "01:25".
					long difference = GameState.sectorTimes[GameState.track][i] - millisTime;
					
					String differenceText = "";
					
					// A zero difference takes the else branch and shows "- ", the same sign as a
					// faster row.
					if (difference < 0)
					{
						differenceText = "+ ";
						difference = -difference;
					}
					else
					{
						differenceText = "- ";
					}
					
					// Splits the absolute difference. The minutes field is computed, but the row
					// text below prints only seconds and hundredths.
					tempTimeParts[0] = (int)(difference / 60000) % 100;
					tempTimeParts[1] = (int)difference / 1000 - tempTimeParts[0] * 60;
					tempTimeParts[2] = (int)((difference - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
					
					// Row differences show SS:HH only, unlike the lapTime row further down, which
					// also prints minutes.
					differenceText +=	tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
									+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
					
							
					// lapEntry[i] equal to 1 selects style 3, and any other value selects style 4.
					// The selected style applies to both the time and the difference drawn next.
					if (lapEntry[i] == 1)
					{
						TextRenderer.selectLine(3);
					}
					else
					{
						TextRenderer.selectLine(4);
					}
					
					// The time goes in the left column at centre - 55 and the difference in the
					// right column starting at the centre, both 8 pixels below the running y.
					TextRenderer.drawLeft(time, GameState.screenWidth / 2 - 55, screenHeight + 8);
					TextRenderer.drawLeft(differenceText, GameState.screenWidth / 2, screenHeight + 8);
					
					// After this step the running y equals the y at which this row was just drawn.
					screenHeight += 8;
				}
				
				// The separator spans the full 120-pixel box width, 7 pixels below the last row,
				// which was drawn at the current y.
				GameState.graphics.drawLine(GameState.screenWidth / 2 - 60, screenHeight + 15, GameState.screenWidth / 2 + 60, screenHeight + 15);
				
				TextRenderer.selectLine(2);
				// The second heading goes 16 pixels down, one pixel below the separator line.
				screenHeight += 16;
				TextRenderer.drawLeft( GameState.mainMenu.getString(90).toUpperCase(), GameState.screenWidth / 2 - 55, screenHeight );
				
				screenHeight += 4;
				
				// A lapTime equal to the track reference counts as within it and gets style 3.
				if (lapTime <= GameState.trackLengths[GameState.track])
				{
					TextRenderer.selectLine(3);
				}
				else
				{
					TextRenderer.selectLine(4);
				}
				
				tempTimeParts[0] = (int)(lapTime / 60000) % 100;
				tempTimeParts[1] = (int)lapTime / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((lapTime - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				String time =	"" + tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
				
				String differenceText = "";
				
				// Positive when lapTime is under trackLengths[track]. The branch below turns it
				// into a magnitude and picks the sign text.
				long difference = GameState.trackLengths[GameState.track] - lapTime;
				
				// The same comparison decides the sign: "- " when lapTime is at or under the
				// reference, otherwise "+ " with the difference negated.
				if (lapTime <= GameState.trackLengths[GameState.track])
				{
					TextRenderer.selectLine(3);
					differenceText = "- ";
				}
				else
				{
					TextRenderer.selectLine(4);
					differenceText = "+ ";
					difference = -difference;
				}
				
				tempTimeParts[0] = (int)(difference / 60000) % 100;
				tempTimeParts[1] = (int)difference / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((difference - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				// This row includes minutes, so 2500 ms under the reference prints as "-
				// 00:02:50".
				differenceText +=	tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
				
				// Same two columns as the rows, 8 pixels below the running y, which is now 4
				// pixels under the second heading.
				TextRenderer.drawLeft(time, GameState.screenWidth / 2 - 55, screenHeight + 8);
				TextRenderer.drawLeft(differenceText, GameState.screenWidth / 2, screenHeight + 8);
				
				break;
			}
			// Layout 1 swaps the axes. The box is 120 pixels tall and 50 + 8n wide, and each row
			// becomes a column that steps 8 pixels to the left. Times are drawn at y centre - 55
			// and differences at the vertical centre.
			case 1:
			{
				GameState.graphics.setColor(0xffffff);
				// Width 50 + 8n with the left side at centre - 25 - 4n keeps the box horizontally
				// centred. For n = 2 it is 66 pixels wide, starting 33 pixels left of the centre.
				GameState.graphics.fillRect(GameState.screenWidth / 2 - 25 - 4 * lapList.length, GameState.screenHeight / 2 - 60, 50 + 8 * lapList.length, 120);
				GameState.graphics.setColor(0x888888);
				GameState.graphics.drawRect(GameState.screenWidth / 2 - 25 - 4 * lapList.length, GameState.screenHeight / 2 - 60, 50 + 8 * lapList.length, 120 );
				
				TextRenderer.selectLine(2);
				// The heading column starts 10 pixels inside the right side of the box, which is
				// at centre + 25 + 4n.
				int screenWidth = GameState.screenWidth / 2 + 15 + 4 * lapList.length;
				TextRenderer.drawCenter( GameState.mainMenu.getString(89).toUpperCase(), screenWidth, GameState.screenHeight / 2 - 55 );
				
				// A 4-pixel step left before the columns, matching the 4-pixel gap of layout 0.
				screenWidth -= 4;
				
				for (int i=0; i<lapList.length; i ++)
				{
					long millisTime = lapList[i];
					
					tempTimeParts[0] = (int)(millisTime / 60000) % 100;
					tempTimeParts[1] = (int)millisTime / 1000 - tempTimeParts[0] * 60;
					tempTimeParts[2] = (int)((millisTime - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
					
					String time =	"" + tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
									+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
									+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
					
					// Same sign rule as layout 0: a row slower than its sector time gives a
					// negative value, which is shown as "+ " followed by its magnitude.
					long difference = GameState.sectorTimes[GameState.track][i] - millisTime;
					
					String differenceText = "";
					
					if (difference < 0)
					{
						differenceText = "+ ";
						difference = -difference;
					}
					else
					{
						differenceText = "- ";
					}
					
					tempTimeParts[0] = (int)(difference / 60000) % 100;
					tempTimeParts[1] = (int)difference / 1000 - tempTimeParts[0] * 60;
					tempTimeParts[2] = (int)((difference - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
					
					// As in layout 0, only seconds and hundredths of the row difference are
					// printed.
					differenceText +=	tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
									+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
					
							
					// lapEntry[i] equal to 1 selects style 3, and anything else selects style 4.
					if (lapEntry[i] == 1)
					{
						TextRenderer.selectLine(3);
					}
					else
					{
						TextRenderer.selectLine(4);
					}
					
					// Each column is drawn 8 pixels left of the running x. The x then moves there,
					// mirroring the y steps of layout 0.
					TextRenderer.drawCenter(time, screenWidth - 8, GameState.screenHeight / 2 - 55);
					TextRenderer.drawCenter(differenceText, screenWidth - 8, GameState.screenHeight / 2);
					
					screenWidth -= 8;
				}
				
				// A vertical separator 6 pixels left of the last column, spanning the full box
				// height.
				GameState.graphics.drawLine(screenWidth - 6, GameState.screenHeight / 2 - 60, screenWidth - 6, GameState.screenHeight / 2 + 60);
				
				TextRenderer.selectLine(2);
				// The total heading goes 16 pixels left of the last column, 10 pixels beyond the
				// separator.
				screenWidth -= 16;
				TextRenderer.drawCenter( GameState.mainMenu.getString(90).toUpperCase(), screenWidth, GameState.screenHeight / 2 - 55 );
				
				screenWidth -= 4;
				
				// A lapTime equal to the reference counts as within it and gets style 3.
				if (lapTime <= GameState.trackLengths[GameState.track])
				{
					TextRenderer.selectLine(3);
				}
				else
				{
					TextRenderer.selectLine(4);
				}
				
				tempTimeParts[0] = (int)(lapTime / 60000) % 100;
				tempTimeParts[1] = (int)lapTime / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((lapTime - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				String time =	"" + tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
				
				String differenceText = "";
				
				// Positive when lapTime is under trackLengths[track]. It is negated below when
				// lapTime is over.
				long difference = GameState.trackLengths[GameState.track] - lapTime;
				
				if (lapTime <= GameState.trackLengths[GameState.track])
				{
					TextRenderer.selectLine(3);
					differenceText = "- ";
				}
				else
				{
					TextRenderer.selectLine(4);
					differenceText = "+ ";
					difference = -difference;
				}
				
				tempTimeParts[0] = (int)(difference / 60000) % 100;
				tempTimeParts[1] = (int)difference / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((difference - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				// The total difference includes minutes, as in layout 0.
				differenceText +=	tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
				
				// The total column lands 12 pixels left of its heading: 4 from the step above and
				// 8 from this offset.
				TextRenderer.drawCenter(time, screenWidth - 8, GameState.screenHeight / 2 - 55);
				TextRenderer.drawCenter(differenceText, screenWidth - 8, GameState.screenHeight / 2);
				
				break;
			}
			// Layout 2 mirrors layout 1. The box is the same, but the columns advance to the
			// right. Text is right-aligned at y centre + 57 for headings and times and centre + 2
			// for differences.
			case 2:
			{
				GameState.graphics.setColor(0xffffff);
				GameState.graphics.fillRect(GameState.screenWidth / 2 - 25 - 4 * lapList.length, GameState.screenHeight / 2 - 60, 50 + 8 * lapList.length, 120);
				GameState.graphics.setColor(0x888888);
				GameState.graphics.drawRect( GameState.screenWidth / 2 - 25 - 4 * lapList.length, GameState.screenHeight / 2 - 60, 50 + 8 * lapList.length, 120 );
				
				TextRenderer.selectLine(2);
				// The heading column starts 2 pixels inside the left side of the box, which is at
				// centre - 25 - 4n.
				int screenWidth = GameState.screenWidth / 2 - 23 - 4 * lapList.length;
				TextRenderer.drawRight( GameState.mainMenu.getString(89).toUpperCase(), screenWidth, GameState.screenHeight / 2 + 57 );
				
				// A 4-pixel step right before the columns.
				screenWidth += 4;
				
				for (int i=0; i<lapList.length; i ++)
				{
					long millisTime = lapList[i];
					
					tempTimeParts[0] = (int)(millisTime / 60000) % 100;
					tempTimeParts[1] = (int)millisTime / 1000 - tempTimeParts[0] * 60;
					tempTimeParts[2] = (int)((millisTime - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
					
					String time =	"" + tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
									+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
									+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
					
					// A row slower than its sector time gives a negative value, shown as "+ "
					// followed by the magnitude. A zero value shows "- ".
					long difference = GameState.sectorTimes[GameState.track][i] - millisTime;
					
					String differenceText = "";
					
					if (difference < 0)
					{
						differenceText = "+ ";
						difference = -difference;
					}
					else
					{
						differenceText = "- ";
					}
					
					tempTimeParts[0] = (int)(difference / 60000) % 100;
					tempTimeParts[1] = (int)difference / 1000 - tempTimeParts[0] * 60;
					tempTimeParts[2] = (int)((difference - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
					
					differenceText +=	tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
									+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
					
							
					// lapEntry[i] equal to 1 selects style 3, and anything else selects style 4.
					if (lapEntry[i] == 1)
					{
						TextRenderer.selectLine(3);
					}
					else
					{
						TextRenderer.selectLine(4);
					}
					
					// Each column is drawn 8 pixels right of the running x, which then moves
					// there.
					TextRenderer.drawRight(time, screenWidth + 8, GameState.screenHeight / 2 + 57);
					TextRenderer.drawRight(differenceText, screenWidth + 8, GameState.screenHeight / 2 + 2);
					
					screenWidth += 8;
				}
				
				// The separator sits 15 pixels right of the last column, and the total heading
				// follows one pixel beyond it.
				GameState.graphics.drawLine(screenWidth + 15, GameState.screenHeight / 2 - 60, screenWidth + 15, GameState.screenHeight / 2 + 60);
				
				TextRenderer.selectLine(2);
				screenWidth += 16;
				TextRenderer.drawRight( GameState.mainMenu.getString(90).toUpperCase(), screenWidth, GameState.screenHeight / 2 + 57 );
				
				screenWidth += 4;
				
				// A lapTime equal to the reference counts as within it and gets style 3.
				if (lapTime <= GameState.trackLengths[GameState.track])
				{
					TextRenderer.selectLine(3);
				}
				else
				{
					TextRenderer.selectLine(4);
				}
				
				tempTimeParts[0] = (int)(lapTime / 60000) % 100;
				tempTimeParts[1] = (int)lapTime / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((lapTime - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				String time =	"" + tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
				
				String differenceText = "";
				
				// Positive when lapTime is under trackLengths[track]. It is negated below when
				// lapTime is over.
				long difference = GameState.trackLengths[GameState.track] - lapTime;
				
				if (lapTime <= GameState.trackLengths[GameState.track])
				{
					TextRenderer.selectLine(3);
					differenceText = "- ";
				}
				else
				{
					TextRenderer.selectLine(4);
					differenceText = "+ ";
					difference = -difference;
				}
				
				tempTimeParts[0] = (int)(difference / 60000) % 100;
				tempTimeParts[1] = (int)difference / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((difference - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				differenceText +=	tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
				
				// The total column lands 12 pixels right of its heading: 4 from the step above and
				// 8 from this offset.
				TextRenderer.drawRight(time, screenWidth + 8, GameState.screenHeight / 2 + 57);
				TextRenderer.drawRight(differenceText, screenWidth + 8, GameState.screenHeight / 2 + 2);
				
				break;
			}
		}
	}

	/**
	 * Draws the fixed 120x120 summary for three consecutive entries: track - 2, track -
	 * 1 and track, followed by their total. track must be at least 2, and both
	 * timerValues and trackLengths must hold index track.
	 */
	public static void drawResultsScreen()
	{
		// Scratch array reused for every split below. The three entries and the total are placed
		// in fixed 24-pixel steps, so the box size never depends on any input.
		int[] tempTimeParts = new int[3];
		
		// Only layouts 0, 1 and 2 draw. Any other screenSize value leaves the screen unchanged.
		switch(GameState.screenSize)
		{
			case 0:
			{
				// A fixed 120 by 120 box centred on the screen, filled first and then outlined.
				GameState.graphics.setColor(0xffffff);
				GameState.graphics.fillRect(GameState.screenWidth / 2 - 60, GameState.screenHeight / 2 - 60, 120, 120);
				GameState.graphics.setColor(0x888888);
				GameState.graphics.drawRect(GameState.screenWidth / 2 - 60, GameState.screenHeight / 2 - 60, 120, 120 );
				
				TextRenderer.selectLine(2);
				// The heading sits 5 pixels below the box top, which is at centre - 60.
				int screenHeight = GameState.screenHeight / 2 - 55;
				// Only stage values 3 to 6 draw a heading, using strings 79 to 82. Any
				// other value leaves the heading slot empty, but the rows below still shift by 8
				// pixels.
				switch( GameState.stage )
				{
					case 3:
						TextRenderer.drawLeft( GameState.mainMenu.getString(79).toUpperCase(), GameState.screenWidth / 2 - 55, screenHeight );
						break;
					case 4:
						TextRenderer.drawLeft( GameState.mainMenu.getString(80).toUpperCase(), GameState.screenWidth / 2 - 55, screenHeight );
						break;
					case 5:
						TextRenderer.drawLeft( GameState.mainMenu.getString(81).toUpperCase(), GameState.screenWidth / 2 - 55, screenHeight );
						break;
					case 6:
						TextRenderer.drawLeft( GameState.mainMenu.getString(82).toUpperCase(), GameState.screenWidth / 2 - 55, screenHeight );
						break;
				}
				
				// An 8-pixel step down before the first entry block.
				screenHeight += 8;
				
				TextRenderer.selectLine(2);
				// Strings 60, 61 and 62 label the three entries and string 90 labels the total.
				// Each label sits 8 pixels below the running y and its values 16 pixels below it.
				TextRenderer.drawLeft( GameState.mainMenu.getString(60).toUpperCase(), GameState.screenWidth / 2 - 55, screenHeight + 8 );
				
				// A time equal to its reference counts as within it and gets style 3, and a slower
				// time gets style 4.
				if (GameState.timerValues[GameState.track - 2] <= GameState.trackLengths[GameState.track - 2])
				{
					TextRenderer.selectLine(3);
				}
				else
				{
					TextRenderer.selectLine(4);
				}
				
				tempTimeParts[0] = (int)(GameState.timerValues[GameState.track - 2] / 60000) % 100;
				tempTimeParts[1] = (int)GameState.timerValues[GameState.track - 2] / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((GameState.timerValues[GameState.track - 2] - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				String time =	"" + tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				
				String differenceText = "";
				// Positive when entry track - 2 is under its reference. Example: 29500 against
				// 30000 gives 500, printed as "- 00:00:50".
				long difference = GameState.trackLengths[GameState.track - 2] - GameState.timerValues[GameState.track - 2];
				
				if (GameState.timerValues[GameState.track - 2] <= GameState.trackLengths[GameState.track - 2])
				{
					TextRenderer.selectLine(3);
					differenceText = "- ";
				}
				else
				{
					TextRenderer.selectLine(4);
					differenceText = "+ ";
					difference = -difference;
				}
				
				tempTimeParts[0] = (int)(difference / 60000) % 100;
				tempTimeParts[1] = (int)difference / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((difference - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				// Entry differences include minutes, unlike the row differences drawn by
				// drawResultList.
				differenceText +=	tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				// Values go in two columns, the time at centre - 55 and the difference from the
				// centre, 16 pixels below the running y.
				TextRenderer.drawLeft(time, GameState.screenWidth / 2 - 55, screenHeight + 16);
				TextRenderer.drawLeft(differenceText, GameState.screenWidth / 2, screenHeight + 16);
				
				// Each entry takes 24 pixels: label at +8, values at +16, and the next block
				// starts at +24.
				screenHeight += 24;
								
				TextRenderer.selectLine(2);
				TextRenderer.drawLeft( GameState.mainMenu.getString(61).toUpperCase(), GameState.screenWidth / 2 - 55, screenHeight + 8 );
				
				// The second entry, index track - 1, goes through the same steps and is compared
				// only with its own reference.
				if (GameState.timerValues[GameState.track - 1] <= GameState.trackLengths[GameState.track - 1])
				{
					TextRenderer.selectLine(3);
				}
				else
				{
					TextRenderer.selectLine(4);
				}
				
				tempTimeParts[0] = (int)(GameState.timerValues[GameState.track - 1] / 60000) % 100;
				tempTimeParts[1] = (int)GameState.timerValues[GameState.track - 1] / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((GameState.timerValues[GameState.track - 1] - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				time =	"" + tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				
				differenceText = "";
				// If entry track - 1 ran 1200 ms over its reference, this is -1200. The branch
				// below then shows it as "+ 00:01:20".
				difference = GameState.trackLengths[GameState.track - 1] - GameState.timerValues[GameState.track - 1];
				
				if (GameState.timerValues[GameState.track - 1] <= GameState.trackLengths[GameState.track - 1])
				{
					TextRenderer.selectLine(3);
					differenceText = "- ";
				}
				else
				{
					TextRenderer.selectLine(4);
					differenceText = "+ ";
					difference = -difference;
				}
				
				tempTimeParts[0] = (int)(difference / 60000) % 100;
				tempTimeParts[1] = (int)difference / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((difference - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				differenceText +=	tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				TextRenderer.drawLeft(time, GameState.screenWidth / 2 - 55, screenHeight + 16);
				TextRenderer.drawLeft(differenceText, GameState.screenWidth / 2, screenHeight + 16);
				
				screenHeight += 24;
								
				TextRenderer.selectLine(2);
				TextRenderer.drawLeft( GameState.mainMenu.getString(62).toUpperCase(), GameState.screenWidth / 2 - 55, screenHeight + 8 );
				
				// The third entry, index track, goes through the same steps.
				if (GameState.timerValues[GameState.track] <= GameState.trackLengths[GameState.track])
				{
					TextRenderer.selectLine(3);
				}
				else
				{
					TextRenderer.selectLine(4);
				}
				
				tempTimeParts[0] = (int)(GameState.timerValues[GameState.track] / 60000) % 100;
				tempTimeParts[1] = (int)GameState.timerValues[GameState.track] / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((GameState.timerValues[GameState.track] - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				time =	"" + tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				
				differenceText = "";
				// Positive when entry track finished under its reference. It is negated below when
				// over.
				difference = GameState.trackLengths[GameState.track] - GameState.timerValues[GameState.track];
				
				if (GameState.timerValues[GameState.track] <= GameState.trackLengths[GameState.track])
				{
					TextRenderer.selectLine(3);
					differenceText = "- ";
				}
				else
				{
					TextRenderer.selectLine(4);
					differenceText = "+ ";
					difference = -difference;
				}
				
				tempTimeParts[0] = (int)(difference / 60000) % 100;
				tempTimeParts[1] = (int)difference / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((difference - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				differenceText +=	tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				TextRenderer.drawLeft(time, GameState.screenWidth / 2 - 55, screenHeight + 16);
				TextRenderer.drawLeft(differenceText, GameState.screenWidth / 2, screenHeight + 16);
				
				screenHeight += 24;
								
				// Heading for the total block, with string 90 as in drawResultList.
				TextRenderer.selectLine(2);
				TextRenderer.drawLeft( GameState.mainMenu.getString(90).toUpperCase(), GameState.screenWidth / 2 - 55, screenHeight + 8 );
				
				// The style is chosen again below from the summed totals, and that later choice is
				// the one the total row is drawn with.
				if (GameState.timerValues[GameState.track] <= GameState.trackLengths[GameState.track])
				{
					TextRenderer.selectLine(3);
				}
				else
				{
					TextRenderer.selectLine(4);
				}
				
				// Both totals are sums over the same three entries, so the total can be under the
				// reference even when one entry is over. Example: times 30000, 41000 and 29000
				// against 31000, 40000 and 30000 give 100000 against 101000, shown as "-
				// 00:01:00".
				long finalTime = GameState.timerValues[GameState.track] + GameState.timerValues[GameState.track - 1] + GameState.timerValues[GameState.track - 2];
				long finalTrack = GameState.trackLengths[GameState.track] + GameState.trackLengths[GameState.track - 1] + GameState.trackLengths[GameState.track - 2];
				
				tempTimeParts[0] = (int)(finalTime / 60000) % 100;
				tempTimeParts[1] = (int)finalTime / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((finalTime - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				time =	"" + tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				
				differenceText = "";
				difference = finalTrack - finalTime;
				
				// A total equal to the summed reference counts as within it and shows "- ".
				if (finalTime <= finalTrack)
				{
					TextRenderer.selectLine(3);
					differenceText = "- ";
				}
				else
				{
					TextRenderer.selectLine(4);
					differenceText = "+ ";
					difference = -difference;
				}
				
				tempTimeParts[0] = (int)(difference / 60000) % 100;
				tempTimeParts[1] = (int)difference / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((difference - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				differenceText +=	tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				TextRenderer.drawLeft(time, GameState.screenWidth / 2 - 55, screenHeight + 16);
				TextRenderer.drawLeft(differenceText, GameState.screenWidth / 2, screenHeight + 16);
				
				// The rules frame the entry blocks. Centre - 40 lies between the heading at centre
				// - 55 and the first label at centre - 39, and centre + 32 sits just above the
				// total label at centre + 33.
				GameState.graphics.drawLine( GameState.screenWidth /2 - 60, GameState.screenHeight / 2 - 40, GameState.screenWidth / 2 + 60, GameState.screenHeight / 2 - 40);
				GameState.graphics.drawLine( GameState.screenWidth /2 - 60, GameState.screenHeight / 2 + 32, GameState.screenWidth / 2 + 60, GameState.screenHeight / 2 + 32);
				
				break;
			}
			// The same content in layout 1: the y steps of layout 0 become x steps to the left
			// starting at centre + 47. Labels and times are drawn at y centre - 55 and differences
			// at the vertical centre.
			case 1:
			{
				GameState.graphics.setColor(0xffffff);
				GameState.graphics.fillRect(GameState.screenWidth / 2 - 60, GameState.screenHeight / 2 - 60, 120, 120);
				GameState.graphics.setColor(0x888888);
				GameState.graphics.drawRect(GameState.screenWidth / 2 - 60, GameState.screenHeight / 2 - 60, 120, 120 );
				
				TextRenderer.selectLine(2);
				// The heading is centred 13 pixels inside the right side of the fixed box.
				int screenWidth = GameState.screenWidth / 2 + 47;
				// As in layout 0, only stage values 3 to 6 draw a heading. Other values leave the
				// first column empty, but the entries still start 8 pixels further left.
				switch( GameState.stage )
				{
					case 3:
						TextRenderer.drawCenter( GameState.mainMenu.getString(79).toUpperCase(), screenWidth, GameState.screenHeight / 2 - 55 );
						break;
					case 4:
						TextRenderer.drawCenter( GameState.mainMenu.getString(80).toUpperCase(), screenWidth, GameState.screenHeight / 2 - 55 );
						break;
					case 5:
						TextRenderer.drawCenter( GameState.mainMenu.getString(81).toUpperCase(), screenWidth, GameState.screenHeight / 2 - 55 );
						break;
					case 6:
						TextRenderer.drawCenter( GameState.mainMenu.getString(82).toUpperCase(), screenWidth, GameState.screenHeight / 2 - 55 );
						break;
				}
				
				// An 8-pixel step left before the first entry column.
				screenWidth -= 8;
				
				TextRenderer.selectLine(2);
				// The label goes 8 pixels left of the running x, and its values go 16 pixels left.
				TextRenderer.drawCenter( GameState.mainMenu.getString(60).toUpperCase(), screenWidth - 8, GameState.screenHeight / 2 - 55 );
				
				// A time equal to its reference counts as within it and gets style 3.
				if (GameState.timerValues[GameState.track - 2] <= GameState.trackLengths[GameState.track - 2])
				{
					TextRenderer.selectLine(3);
				}
				else
				{
					TextRenderer.selectLine(4);
				}
				
				tempTimeParts[0] = (int)(GameState.timerValues[GameState.track - 2] / 60000) % 100;
				tempTimeParts[1] = (int)GameState.timerValues[GameState.track - 2] / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((GameState.timerValues[GameState.track - 2] - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				String time =	"" + tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				
				String differenceText = "";
				// Positive when entry track - 2 is under its reference. It is negated below when
				// over.
				long difference = GameState.trackLengths[GameState.track - 2] - GameState.timerValues[GameState.track - 2];
				
				if (GameState.timerValues[GameState.track - 2] <= GameState.trackLengths[GameState.track - 2])
				{
					TextRenderer.selectLine(3);
					differenceText = "- ";
				}
				else
				{
					TextRenderer.selectLine(4);
					differenceText = "+ ";
					difference = -difference;
				}
				
				tempTimeParts[0] = (int)(difference / 60000) % 100;
				tempTimeParts[1] = (int)difference / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((difference - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				differenceText +=	tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				// The time and difference share one column, separated vertically.
				TextRenderer.drawCenter(time, screenWidth - 16, GameState.screenHeight / 2 - 55);
				TextRenderer.drawCenter(differenceText, screenWidth - 16, GameState.screenHeight / 2);
				
				// Each entry takes 24 pixels of width. For the first entry the label is at centre
				// + 31, the values at centre + 23, and the next block starts at centre + 15.
				screenWidth -= 24;
								
				TextRenderer.selectLine(2);
				TextRenderer.drawCenter( GameState.mainMenu.getString(61).toUpperCase(), screenWidth - 8, GameState.screenHeight / 2 - 55 );
				
				if (GameState.timerValues[GameState.track - 1] <= GameState.trackLengths[GameState.track - 1])
				{
					TextRenderer.selectLine(3);
				}
				else
				{
					TextRenderer.selectLine(4);
				}
				
				tempTimeParts[0] = (int)(GameState.timerValues[GameState.track - 1] / 60000) % 100;
				tempTimeParts[1] = (int)GameState.timerValues[GameState.track - 1] / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((GameState.timerValues[GameState.track - 1] - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				time =	"" + tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				
				differenceText = "";
				// Positive when entry track - 1 is under its reference. It is negated below when
				// over.
				difference = GameState.trackLengths[GameState.track - 1] - GameState.timerValues[GameState.track - 1];
				
				if (GameState.timerValues[GameState.track - 1] <= GameState.trackLengths[GameState.track - 1])
				{
					TextRenderer.selectLine(3);
					differenceText = "- ";
				}
				else
				{
					TextRenderer.selectLine(4);
					differenceText = "+ ";
					difference = -difference;
				}
				
				tempTimeParts[0] = (int)(difference / 60000) % 100;
				tempTimeParts[1] = (int)difference / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((difference - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				differenceText +=	tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				TextRenderer.drawCenter(time, screenWidth - 16, GameState.screenHeight / 2 - 55);
				TextRenderer.drawCenter(differenceText, screenWidth - 16, GameState.screenHeight / 2);
				
				screenWidth -= 24;
								
				TextRenderer.selectLine(2);
				TextRenderer.drawCenter( GameState.mainMenu.getString(62).toUpperCase(), screenWidth - 8, GameState.screenHeight / 2 - 55 );
				
				if (GameState.timerValues[GameState.track] <= GameState.trackLengths[GameState.track])
				{
					TextRenderer.selectLine(3);
				}
				else
				{
					TextRenderer.selectLine(4);
				}
				
				tempTimeParts[0] = (int)(GameState.timerValues[GameState.track] / 60000) % 100;
				tempTimeParts[1] = (int)GameState.timerValues[GameState.track] / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((GameState.timerValues[GameState.track] - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				time =	"" + tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				
				differenceText = "";
				// Positive when entry track is under its reference. It is negated below when over.
				difference = GameState.trackLengths[GameState.track] - GameState.timerValues[GameState.track];
				
				if (GameState.timerValues[GameState.track] <= GameState.trackLengths[GameState.track])
				{
					TextRenderer.selectLine(3);
					differenceText = "- ";
				}
				else
				{
					TextRenderer.selectLine(4);
					differenceText = "+ ";
					difference = -difference;
				}
				
				tempTimeParts[0] = (int)(difference / 60000) % 100;
				tempTimeParts[1] = (int)difference / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((difference - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				differenceText +=	tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				TextRenderer.drawCenter(time, screenWidth - 16, GameState.screenHeight / 2 - 55);
				TextRenderer.drawCenter(differenceText, screenWidth - 16, GameState.screenHeight / 2);
				
				screenWidth -= 24;
								
				TextRenderer.selectLine(2);
				TextRenderer.drawCenter( GameState.mainMenu.getString(90).toUpperCase(), screenWidth - 8, GameState.screenHeight / 2 - 55 );
				
				// This style is replaced by the comparison of the summed totals below.
				if (GameState.timerValues[GameState.track] <= GameState.trackLengths[GameState.track])
				{
					TextRenderer.selectLine(3);
				}
				else
				{
					TextRenderer.selectLine(4);
				}
				
				// Sums over the same three entries as layout 0, so the total's sign depends only
				// on the two sums.
				long finalTime = GameState.timerValues[GameState.track] + GameState.timerValues[GameState.track - 1] + GameState.timerValues[GameState.track - 2];
				long finalTrack = GameState.trackLengths[GameState.track] + GameState.trackLengths[GameState.track - 1] + GameState.trackLengths[GameState.track - 2];
				
				tempTimeParts[0] = (int)(finalTime / 60000) % 100;
				tempTimeParts[1] = (int)finalTime / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((finalTime - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				time =	"" + tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				
				differenceText = "";
				difference = finalTrack - finalTime;
				
				if (finalTime <= finalTrack)
				{
					TextRenderer.selectLine(3);
					differenceText = "- ";
				}
				else
				{
					TextRenderer.selectLine(4);
					differenceText = "+ ";
					difference = -difference;
				}
				
				tempTimeParts[0] = (int)(difference / 60000) % 100;
				tempTimeParts[1] = (int)difference / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((difference - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				differenceText +=	tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				TextRenderer.drawCenter(time, screenWidth - 16, GameState.screenHeight / 2 - 55);
				TextRenderer.drawCenter(differenceText, screenWidth - 16, GameState.screenHeight / 2);
				
				// Vertical rules. Centre - 31 lies between the third entry's values at centre - 25
				// and the total label at centre - 41. Centre + 41 lies between the heading at
				// centre + 47 and the first label at centre + 31.
				GameState.graphics.drawLine( GameState.screenWidth /2 - 31, GameState.screenHeight / 2 - 60, GameState.screenWidth / 2 - 31, GameState.screenHeight / 2 + 60);
				GameState.graphics.drawLine( GameState.screenWidth /2 + 41, GameState.screenHeight / 2 - 60, GameState.screenWidth / 2 + 41, GameState.screenHeight / 2 + 60);
				
				break;
			}
			// Mirror of layout 1. The running x starts at centre - 55 and steps right. Labels and
			// times are right-aligned at y centre + 57, and differences at centre + 2.
			case 2:
			{
				GameState.graphics.setColor(0xffffff);
				GameState.graphics.fillRect(GameState.screenWidth / 2 - 60, GameState.screenHeight / 2 - 60, 120, 120);
				GameState.graphics.setColor(0x888888);
				GameState.graphics.drawRect(GameState.screenWidth / 2 - 60, GameState.screenHeight / 2 - 60, 120, 120 );
				
				TextRenderer.selectLine(2);
				// The heading is placed 5 pixels inside the left side of the fixed box.
				int screenWidth = GameState.screenWidth / 2 - 55;
				// Stage values outside 3 to 6 draw no heading, but the 8-pixel step below still
				// applies.
				switch( GameState.stage )
				{
					case 3:
						TextRenderer.drawRight( GameState.mainMenu.getString(79).toUpperCase(), screenWidth, GameState.screenHeight / 2 + 57 );
						break;
					case 4:
						TextRenderer.drawRight( GameState.mainMenu.getString(80).toUpperCase(), screenWidth, GameState.screenHeight / 2 + 57 );
						break;
					case 5:
						TextRenderer.drawRight( GameState.mainMenu.getString(81).toUpperCase(), screenWidth, GameState.screenHeight / 2 + 57 );
						break;
					case 6:
						TextRenderer.drawRight( GameState.mainMenu.getString(82).toUpperCase(), screenWidth, GameState.screenHeight / 2 + 57 );
						break;
				}
				
				// An 8-pixel step right before the first entry column.
				screenWidth += 8;
				
				TextRenderer.selectLine(2);
				// The label goes 8 pixels right of the running x, and its values go 16 pixels
				// right.
				TextRenderer.drawRight( GameState.mainMenu.getString(60).toUpperCase(), screenWidth + 8, GameState.screenHeight / 2 + 57 );
				
				// A time equal to its reference counts as within it and gets style 3.
				if (GameState.timerValues[GameState.track - 2] <= GameState.trackLengths[GameState.track - 2])
				{
					TextRenderer.selectLine(3);
				}
				else
				{
					TextRenderer.selectLine(4);
				}
				
				tempTimeParts[0] = (int)(GameState.timerValues[GameState.track - 2] / 60000) % 100;
				tempTimeParts[1] = (int)GameState.timerValues[GameState.track - 2] / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((GameState.timerValues[GameState.track - 2] - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				String time =	"" + tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				
				String differenceText = "";
				// Positive when entry track - 2 is under its reference. It is negated below when
				// over.
				long difference = GameState.trackLengths[GameState.track - 2] - GameState.timerValues[GameState.track - 2];
				
				if (GameState.timerValues[GameState.track - 2] <= GameState.trackLengths[GameState.track - 2])
				{
					TextRenderer.selectLine(3);
					differenceText = "- ";
				}
				else
				{
					TextRenderer.selectLine(4);
					differenceText = "+ ";
					difference = -difference;
				}
				
				tempTimeParts[0] = (int)(difference / 60000) % 100;
				tempTimeParts[1] = (int)difference / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((difference - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				differenceText +=	tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				TextRenderer.drawRight(time, screenWidth + 16, GameState.screenHeight / 2 + 57);
				TextRenderer.drawRight(differenceText, screenWidth + 16, GameState.screenHeight / 2 + 2);
				
				// Each entry takes 24 pixels: the first label is at centre - 39, its values at
				// centre - 31, and the next block starts at centre - 23.
				screenWidth += 24;
								
				TextRenderer.selectLine(2);
				TextRenderer.drawRight( GameState.mainMenu.getString(61).toUpperCase(), screenWidth + 8, GameState.screenHeight / 2 + 57 );
				
				if (GameState.timerValues[GameState.track - 1] <= GameState.trackLengths[GameState.track - 1])
				{
					TextRenderer.selectLine(3);
				}
				else
				{
					TextRenderer.selectLine(4);
				}
				
				tempTimeParts[0] = (int)(GameState.timerValues[GameState.track - 1] / 60000) % 100;
				tempTimeParts[1] = (int)GameState.timerValues[GameState.track - 1] / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((GameState.timerValues[GameState.track - 1] - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				time =	"" + tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				
				differenceText = "";
				// Positive when entry track - 1 is under its reference. It is negated below when
				// over.
				difference = GameState.trackLengths[GameState.track - 1] - GameState.timerValues[GameState.track - 1];
				
				if (GameState.timerValues[GameState.track - 1] <= GameState.trackLengths[GameState.track - 1])
				{
					TextRenderer.selectLine(3);
					differenceText = "- ";
				}
				else
				{
					TextRenderer.selectLine(4);
					differenceText = "+ ";
					difference = -difference;
				}
				
				tempTimeParts[0] = (int)(difference / 60000) % 100;
				tempTimeParts[1] = (int)difference / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((difference - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				differenceText +=	tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				TextRenderer.drawRight(time, screenWidth + 16, GameState.screenHeight / 2 + 57);
				TextRenderer.drawRight(differenceText, screenWidth + 16, GameState.screenHeight / 2 + 2);
				
				screenWidth += 24;
								
				TextRenderer.selectLine(2);
				TextRenderer.drawRight( GameState.mainMenu.getString(62).toUpperCase(), screenWidth + 8, GameState.screenHeight / 2 + 57 );
				
				if (GameState.timerValues[GameState.track] <= GameState.trackLengths[GameState.track])
				{
					TextRenderer.selectLine(3);
				}
				else
				{
					TextRenderer.selectLine(4);
				}
				
				tempTimeParts[0] = (int)(GameState.timerValues[GameState.track] / 60000) % 100;
				tempTimeParts[1] = (int)GameState.timerValues[GameState.track] / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((GameState.timerValues[GameState.track] - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				time =	"" + tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				
				differenceText = "";
				// Positive when entry track is under its reference. It is negated below when over.
				difference = GameState.trackLengths[GameState.track] - GameState.timerValues[GameState.track];
				
				if (GameState.timerValues[GameState.track] <= GameState.trackLengths[GameState.track])
				{
					TextRenderer.selectLine(3);
					differenceText = "- ";
				}
				else
				{
					TextRenderer.selectLine(4);
					differenceText = "+ ";
					difference = -difference;
				}
				
				tempTimeParts[0] = (int)(difference / 60000) % 100;
				tempTimeParts[1] = (int)difference / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((difference - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				differenceText +=	tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				TextRenderer.drawRight(time, screenWidth + 16, GameState.screenHeight / 2 + 57);
				TextRenderer.drawRight(differenceText, screenWidth + 16, GameState.screenHeight / 2 + 2);
				
				screenWidth += 24;
								
				TextRenderer.selectLine(2);
				TextRenderer.drawRight( GameState.mainMenu.getString(90).toUpperCase(), screenWidth + 8, GameState.screenHeight / 2 + 57 );
				
				// This style is replaced by the comparison of the summed totals below.
				if (GameState.timerValues[GameState.track] <= GameState.trackLengths[GameState.track])
				{
					TextRenderer.selectLine(3);
				}
				else
				{
					TextRenderer.selectLine(4);
				}
				
				// Summed over the same three indices as the other layouts, so the total is at or
				// under the reference whenever the sum of times is not larger than the sum of
				// references.
				long finalTime = GameState.timerValues[GameState.track] + GameState.timerValues[GameState.track - 1] + GameState.timerValues[GameState.track - 2];
				long finalTrack = GameState.trackLengths[GameState.track] + GameState.trackLengths[GameState.track - 1] + GameState.trackLengths[GameState.track - 2];
				
				tempTimeParts[0] = (int)(finalTime / 60000) % 100;
				tempTimeParts[1] = (int)finalTime / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((finalTime - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				time =	"" + tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				
				differenceText = "";
				difference = finalTrack - finalTime;
				
				if (finalTime <= finalTrack)
				{
					TextRenderer.selectLine(3);
					differenceText = "- ";
				}
				else
				{
					TextRenderer.selectLine(4);
					differenceText = "+ ";
					difference = -difference;
				}
				
				tempTimeParts[0] = (int)(difference / 60000) % 100;
				tempTimeParts[1] = (int)difference / 1000 - tempTimeParts[0] * 60;
				tempTimeParts[2] = (int)((difference - tempTimeParts[0] * 60000 - tempTimeParts[1] * 1000) / 10);
				
				differenceText +=	tempTimeParts[0] / 10 + "" + tempTimeParts[0] % 10 + ":"
								+ tempTimeParts[1] / 10 + "" + tempTimeParts[1] % 10 + ":"
								+ tempTimeParts[2] / 10 + "" + tempTimeParts[2] % 10;
								
				TextRenderer.drawRight(time, screenWidth + 16, GameState.screenHeight / 2 + 57);
				TextRenderer.drawRight(differenceText, screenWidth + 16, GameState.screenHeight / 2 + 2);
				
				// Vertical rules. Centre + 31 lies between the third entry's values at centre + 17
				// and the total label at centre + 33. Centre - 41 lies between the heading at
				// centre - 55 and the first label at centre - 39.
				GameState.graphics.drawLine( GameState.screenWidth /2 + 31, GameState.screenHeight / 2 - 60, GameState.screenWidth / 2 + 31, GameState.screenHeight / 2 + 60);
				GameState.graphics.drawLine( GameState.screenWidth /2 - 41, GameState.screenHeight / 2 - 60, GameState.screenWidth / 2 - 41, GameState.screenHeight / 2 + 60);
				
				break;
			}
		}
	}

	/**
	 * Draws a three-digit speed readout under the gauge image and a gear image inside a rounded
	 * box, placed and rotated by screenSize. It needs loadImages to have filled digitImages and
	 * displayImage, and any other screenSize value draws nothing.
	 */
	public static void drawCounter(int speed, int gear)
	{
		// Gear 0 maps to image 10 and any negative gear to image 11. Positive gears index their
		// image directly, so they must be below 12.
		if ( gear == 0 )
		{
			gear = 10;
		}
		else
		if (gear < 0)
		{
			gear = 11;
		}
		
		// Keeps the last three digits, so 1234 shows as 234. speed must not be negative, because
		// Java's % keeps the sign and would give a negative image index.
		speed = speed % 1000;
		switch( GameState.screenSize )
		{
			case 0:
				// The hundreds, tens and units images step 11 pixels to the right. They are drawn
				// before the gauge image, so the gauge is painted over them wherever the two
				// overlap. For 234 the images used are 2, 3 and 4.
				GameState.graphics.drawImage(digitImages[speed / 100], GameState.screenWidth - displayImage.getWidth() - 26, GameState.screenHeight - displayImage.getHeight() - 17, 0);
				GameState.graphics.drawImage(digitImages[speed % 100 / 10], GameState.screenWidth - displayImage.getWidth() - 15, GameState.screenHeight - displayImage.getHeight() - 17, 0);
				GameState.graphics.drawImage(digitImages[speed % 10], GameState.screenWidth - displayImage.getWidth() - 4, GameState.screenHeight - displayImage.getHeight() - 17, 0);
				
				// The gauge is placed relative to its own size, 25 pixels from the right edge and
				// 5 from the bottom, 12 pixels below the digits' top.
				GameState.graphics.drawImage(displayImage, GameState.screenWidth - displayImage.getWidth() - 25, GameState.screenHeight - displayImage.getHeight() - 5, 0);
				
				GameState.graphics.setColor( 0x0 );
				// A black rounded box with a 0xb6ff outline one pixel inside it, centred
				// horizontally near the bottom, behind the gear image.
				GameState.graphics.fillRoundRect(GameState.screenWidth / 2 - 7, GameState.screenHeight - 23, 16, 17, 2, 2);
				GameState.graphics.setColor( 0xb6ff );
				GameState.graphics.drawRoundRect(GameState.screenWidth / 2 - 6, GameState.screenHeight - 22, 13, 14, 2, 2);
				
				// Centres the gear image on the screen: a 9-pixel-wide image starts 4 pixels left
				// of centre, since 9 >> 1 is 4.
				GameState.graphics.drawImage(digitImages[gear], GameState.screenWidth / 2 - (digitImages[gear].getWidth() >> 1), GameState.screenHeight - 20, 0 );
				
				break;
			case 1:
				// Layout 1 rotates each digit 90 degrees and stacks the three along y, 11 pixels
				// apart at x 17. The gauge's width sets the y offset because rotation makes it a
				// height.
				GameState.graphics.drawRegion( digitImages[speed / 100], 0,0, digitImages[speed / 100].getWidth(), digitImages[speed / 100].getHeight(), Sprite.TRANS_ROT90, 17, GameState.screenHeight - displayImage.getWidth() - 29, 0);
				GameState.graphics.drawRegion( digitImages[ speed % 100 / 10], 0,0, digitImages[ speed % 100 / 10].getWidth(), digitImages[ speed % 100 / 10].getHeight(), Sprite.TRANS_ROT90, 17, GameState.screenHeight - displayImage.getWidth() - 18, 0);
				GameState.graphics.drawRegion( digitImages[speed % 10], 0,0, digitImages[speed % 10].getWidth(), digitImages[speed % 10].getHeight(), Sprite.TRANS_ROT90, 17, GameState.screenHeight - displayImage.getWidth() - 7, 0);
				
				// The gauge is rotated the same way and drawn after the digits, so it covers them
				// where they overlap.
				GameState.graphics.drawRegion(displayImage, 0,0, displayImage.getWidth(), displayImage.getHeight(), Sprite.TRANS_ROT90, 5, GameState.screenHeight - displayImage.getWidth() - 28, 0);
				
				GameState.graphics.setColor( 0x0 );
				// In this layout the gear box sits near the left edge, centred vertically.
				GameState.graphics.fillRoundRect(7, GameState.screenHeight / 2 - 7, 17, 16, 2, 2);
				GameState.graphics.setColor( 0xb6ff );
				GameState.graphics.drawRoundRect(8, GameState.screenHeight / 2 - 6, 14, 13, 2, 2);
				
				// The gear image is centred vertically using half its unrotated width, which is
				// its height after the 90-degree turn.
				GameState.graphics.drawRegion( digitImages[gear],0,0, digitImages[gear].getWidth(), digitImages[gear].getHeight(), Sprite.TRANS_ROT90, 10, GameState.screenHeight / 2 - ( digitImages[gear].getWidth() >> 1 ), 0 );
			
				break;
			case 2:
				// Layout 2 rotates by 270 degrees. The digits run up the screen with the hundreds
				// lowest at y 26 + width and the units highest at 4 + width. Every offset uses the
				// width of image 0, so all digit images are expected to share that width.
				GameState.graphics.drawRegion(digitImages[speed / 100], 0,0, digitImages[speed / 100].getWidth(), digitImages[speed / 100].getHeight(), Sprite.TRANS_ROT270, GameState.screenWidth - displayImage.getHeight() - 17, 26 + digitImages[0].getWidth(),0);
				GameState.graphics.drawRegion(digitImages[ speed % 100 / 10], 0,0, digitImages[ speed % 100 / 10].getWidth(), digitImages[ speed % 100 / 10].getHeight(), Sprite.TRANS_ROT270, GameState.screenWidth - displayImage.getHeight() - 17, 15 + digitImages[0].getWidth(),0);
				GameState.graphics.drawRegion(digitImages[speed % 10], 0,0, digitImages[speed % 10].getWidth(), digitImages[speed % 10].getHeight(), Sprite.TRANS_ROT270, GameState.screenWidth - displayImage.getHeight() - 17, 4 + digitImages[0].getWidth(),0);
				
				// The gauge is rotated 270 degrees and placed by its height from the right edge,
				// again after the digits.
				GameState.graphics.drawRegion(displayImage, 0,0, displayImage.getWidth(), displayImage.getHeight(), Sprite.TRANS_ROT270, GameState.screenWidth - displayImage.getHeight() - 5, 25, 0);
	
				GameState.graphics.setColor( 0x0 );
				// In this layout the gear box sits near the right edge, centred vertically.
				GameState.graphics.fillRoundRect(GameState.screenWidth - 23, GameState.screenHeight / 2 - 8, 17, 16, 2, 2);
				GameState.graphics.setColor( 0xb6ff );
				GameState.graphics.drawRoundRect(GameState.screenWidth - 22, GameState.screenHeight / 2 - 7, 14, 13, 2, 2);
	
				// As in layout 1, half the unrotated width centres the turned gear image
				// vertically.
				GameState.graphics.drawRegion(digitImages[gear],0,0, digitImages[gear].getWidth(), digitImages[gear].getHeight(), Sprite.TRANS_ROT270, GameState.screenWidth - 20, GameState.screenHeight / 2 - (digitImages[gear].getWidth() >> 1), 0 );
			
				break;
		}
	}
}
