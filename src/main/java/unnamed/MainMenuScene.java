/*
 * Runs the intro, the main menu, its help and about pages, an exit picture and a game-type picker
 * as one state machine; the byte state selects what keyPressed, update and paint do. update moves
 * state 0 (load) to 5 (bouncing logo sprites) to 1 (title picture zoomed through scaleImage) to 2
 * (menu). Keys lead on to 3 (help), 4 (about), 6 (exit) or 10 (spinner). update moves animations
 * and the cursor in shared fields, and paint draws from them and clears dirty each frame.
 */
package unnamed;

import app.App;

public final class MainMenuScene extends Scene {
	
	/**
	 * Preselects item 2 when a game already exists and puts the cursor on the seven-item main
	 * list. It restarts the title music only once the intro has reached the menu, since the intro
	 * starts the music itself when the splash ends. Always returns true.
	 */
	public boolean enter() {
		System.gc();
		
		frameCount=0;
		
		App.setSoftKeyMask(1);
		
		if (App.game.started) {
			selection = 2;
		}
		
		setPosition(0, 7, selection);

		Assets.instance.keyState = 0;

		if (state == 2) {
			App.playMusic("/title", 1);
		}

		dirty=true;
		
		App.fastMode = false;
		
		return true;
	}
	
	/**
	 * Skips whatever intro stage is running and jumps straight to the menu.
	 */
	public void reset() {
		showMenu();
	}
	
	public void show() {
		super.show();
		
		menuImage = Assets.loadImage("/menu.png");
		menuLabels = App.loadTextLines("/menu.txt", null, 0, null);
	}

	/**
	 * Drops the images and labels loaded in show and the picture left from the intro, so show must
	 * run again before the menu is painted.
	 */
	public void hide() {
		super.hide();
		
		picture = null;
		if (menuLabels != null) {
			for (int i = 0; i < menuLabels.length; i++) {
				menuLabels[i] = null;
			}
		}
		menuLabels = null;
		selectImage = null;
		System.gc();
	}
	
	/**
	 * Coming to the foreground resumes the title music and forces a full repaint. Leaving it stops
	 * the music. Either way, the game is paused exactly when foreground is false.
	 */
	public void onForeground(boolean foreground) {
		if (foreground) {
			App.playMusic("/title", 1);
			dirty = true;
		} else {
			App.stopMusic();
		}
		
		Assets.instance.paused = !foreground;
	}
	
	public void keyPressed(int k) {
		switch (state) {
		case 0:
			break;
		case 1:
			// During the title zoom any press ends the intro at once.
			if (Assets.instance.keyState != 0) {
				Assets.instance.keyState = 0;
				dirty = true;
				showMenu();
				state = 2;
			}
			break;
		case 2:
			// Choices are taken only when the list is at rest, with targetY equal to scrollY.
			if (scrollY == targetY) {
				// keyCodes[14] backs out of the player-count list (items 11 to 13) to the main
				// list with item 1 selected; on the main list it does nothing.
				if (k == Assets.instance.keyCodes[14]) {
					if (firstItem == 11) {
						setPosition(0, 7, 1);
						App.setSoftKeyMask(1);
						break;
					}
					break;
				} else if (k != Assets.instance.keyCodes[13] && k != Assets.instance.keyCodes[12] && k != Assets.instance.keyCodes[4]) {
					break;
				}
				
				switch (selection) {
				case 0:
					App.game.setState(GameScreen.STATE_STORY);
					break;
				case 1:
				case 19:
					// Opens the player-count list: three items from 11, with 11 selected.
					setPosition(11, 3, 11);
					dirty = true;

					App.setSoftKeyMask(3);
					break;
				case 2:
					// Acts only when a game exists; a game from saved data is restarted at
					// STATE_NEW_MATCH once, then the flag is cleared.
					if (App.game.started) {
						App.playMusic("/ingame", 1);

						Assets.instance.setScreen(App.game);
						if (App.savedGameLoaded) {
							App.game.setState(GameScreen.STATE_NEW_MATCH);
							App.savedGameLoaded = false;
						}

						App.setSoftKeyMask(9);						
						App.game.started=true;
						
						if (App.game.dialog.state==4 || App.game.dialog.state==5) {
							App.game.dialog.state=1;
						}
					}
					break;
				case 3:
					App.musicEnabled = !App.musicEnabled;
					if (App.musicEnabled) {
						App.playMusic("/title", 1);
					} else {
						App.stopMusic();
					}
					break;
				case 4:
					System.gc();
					// Help lines are wrapped to the width i() returns minus 5 and start unscrolled
					// and still.
					App.setItems(App.loadTextLines("/help.txt", App.mediumFont, javax.a.a.c.i() - 5, null), javax.a.a.c.i(), javax.a.a.c.h());
					Assets.instance.keyState = 0;
					scrollVelocity = 0;
					textScroll = 0;
					dirty = true;
					App.setSoftKeyMask(2);
					state = 3;
					break;
				case 5:
					System.gc();
					App.setItems(App.loadTextLines("/about.txt", App.mediumFont, javax.a.a.c.i() - 5, null), javax.a.a.c.i(), javax.a.a.c.h());
					Assets.instance.keyState = 0;
					// About text starts one full h() below its origin so state 4 can scroll it up
					// into view.
					textScroll = javax.a.a.c.h();
					dirty = true;
					App.setSoftKeyMask(2);
					state = 4;
					break;
				case 6:
					App.stopMusic();

					// A failed settings save is ignored so the exit still goes ahead; state 6
					// shows the picture, or the app shuts down at once if none loaded.
					try {
						App.saveSettings();
					} catch (Exception e) {}

					picture = Assets.loadImage("/copy.png");
					startTime = System.currentTimeMillis();
					state = 6;
					
					if (picture == null)
						Assets.instance.shutdown(true);
					break;
				case 11:
				case 12:
					// Item 11 gives 1 player and 12 gives 2; selection is then reused as the
					// spinner index 0 to 2.
					App.game.playerCount = (byte)(selection - 11 + 1);
					state = 10;
					selection = 0;
					App.setSoftKeyMask(3);
										
					break;
				case 13:
					setPosition(0, 7, 0);
					App.setSoftKeyMask(1);
					break;
				}

				// Clearing keyState stops update from also reading this press as cursor movement.
				Assets.instance.keyState = 0;
			}
			break;
		case 3:
		case 4:
			// Either page closes on keyCodes 13, 12 or 14 and releases the lines given to App.
			if ((k == Assets.instance.keyCodes[13]) || (k == Assets.instance.keyCodes[12]) || (k == Assets.instance.keyCodes[14])) {
				Assets.instance.keyState = 0;
				dirty = true;
				App.clearItems();
				state = 2;
				App.setSoftKeyMask(1);
			}
			break;
		case 10:
		    // A spin starts only when none is running, so presses during a spin are dropped; right
		    // steps spinOffset by +8 per update, left by -8.
		    if (k == Assets.instance.keyCodes[11]) {
		        if (spinDirection == 0) {
		            spinDirection = SPIN_DIR_RIGHT;
		        }
		    } else 
		    if (k == Assets.instance.keyCodes[10]) {
		        if (spinDirection == 0) {
		            spinDirection = SPIN_DIR_LEFT;
		        }
		    }
			if ((k == Assets.instance.keyCodes[13]) || (k == Assets.instance.keyCodes[12])) {
				App.game.practice = true;
				state = 2;
				Assets.instance.keyState = 0;
 
				App.game.gameType = selection;
				// Mode 1 moves to STATE_SINGLE_PLAYER_MENU, while other modes start the in-game music
				// and go to STATE_NEW_MATCH.
				if (App.game.playerCount==1) {
				    App.game.setState(GameScreen.STATE_SINGLE_PLAYER_MENU);
				} else {
	                App.playMusic("/ingame", 1);
	                App.game.setState(GameScreen.STATE_NEW_MATCH);
				}
			}
			// Back returns to the player-count list with item 11 selected.
			if (k == Assets.instance.keyCodes[14]) {
				dirty = true;
				setPosition(11, 3, 11);
				state = 2;
			}
			break;
		// fastMode makes paint draw only the loading screen until the next press; state 0 then
		// reloads the splash.
		case 100:
			App.fastMode = true;
			state = 0;
		}
		
	}

	/**
	 * selection is an absolute label index, so both scroll values start at that many rows plus
	 * half a row; item 11 with 16-pixel rows gives 184.
	 */
	private void setPosition(int firstItem, int itemCount, int selection) {
		this.firstItem = (byte)firstItem;
		this.itemCount = (byte)itemCount;
		this.selection = (byte)selection;
		this.scrollY = this.targetY = selection * App.mediumFont.height + (App.mediumFont.height >> 1);
	}

	/**
	 * Draws str glyph by glyph, each nudged by App.randomInt(2) on both axes so the label shakes.
	 * glyphOffsets[c] points at the glyph's entries in metrics: 2 and 3 size its rectangle, 0, 1
	 * and 4 place it, and 5 is how far x advances.
	 */
	private static void drawText(javax.a.a.e g, String str, int x, int y, BitmapFont fnt) {
		int gx;
		int gy;

		int oldClipX;
		int oldClipY;
		int oldClipWidth;
		int oldClipHeight;

		int offset;

		int index;

		oldClipX = g.c();
		oldClipY = g.d();
		oldClipWidth = g.b();
		oldClipHeight = g.a();

		boolean acute = false;
		offset = 0;
		
		// A '´' draws nothing itself. It marks the next glyph, which is then overlaid with the
		// acute glyph and does not advance further.
		for (int i = str.length(); i != 0; i--) {
			char c = str.charAt(offset);
			if (c == '´') {
				acute = true;
			} else {
				gx = x + App.randomInt(2);
				gy = y + App.randomInt(2);

				index = fnt.glyphOffsets[c];

				g.c(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
				g.a(gx, gy + fnt.metrics[index + 4],
					fnt.metrics[index + 2], fnt.metrics[index + 3]);
				g.a(fnt.image, 
					gx - fnt.metrics[index], 
					gy + fnt.metrics[index + 4] - fnt.metrics[index + 1], 0);
				if (acute) {
					// The accent's advance is aligned with the end of the base glyph's advance and
					// lowered by the accent's entry 4.
					gx = gx + fnt.metrics[index + 5] - fnt.metrics[fnt.acuteGlyph + 5];
					gy = gy + fnt.metrics[fnt.acuteGlyph + 4];
					g.c(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
					g.a(gx, gy,
						fnt.metrics[fnt.acuteGlyph + 2], 
						fnt.metrics[fnt.acuteGlyph + 3]);
					g.a(fnt.image,
						gx - fnt.metrics[fnt.acuteGlyph],
						gy - fnt.metrics[fnt.acuteGlyph + 1], 0);
					acute = false;
					
				}
				x += fnt.metrics[index + 5];
			}
			offset++;
		}
		
		g.c(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}
	
	/**
	 * States 5 and 6 and fastMode return early, so they skip the soft keys and leave dirty set.
	 */
	public void paint(javax.a.a.e g) {
		if (App.fastMode) {
			App.drawLoadingScreen(g);
			return;
		}

		int w = javax.a.a.c.i();
		int h = javax.a.a.c.h();
		int row = App.mediumFont.height;
		int rowhalf = row >> 1;

		g.c(0, 0, w, h);
		
		switch (state) {
		case 0:
			break;
		case 1:
			g.a(0x352F81);
			g.b(0, 0, w, h);			
			
			drawBackground(g);
			break;
		case 2:
			g.a(0x352F81);
			// The whole area is filled only when dirty; otherwise only the band from y 230 down.
			if (dirty) {
				g.b(0, 0, w, h);
			} else {
				g.b(0, 230, w, h - 230);
			}
			
			drawBackground(g);

			int maxItems = 5;
			// The list sits in the band below y 230, centred on its middle, showing at most five
			// rows; with h 320 and 16-pixel rows centerY is 275 and 87 is capped to 80.
			int listHeight = h - 230 - 3;
			if (listHeight > row * maxItems) {
				listHeight = row * maxItems;
			}
			int centerY = h + 230 >> 1;
			
			g.c(0, centerY - (listHeight >> 1), w, listHeight);
						
			// The row matching targetY lands at centerY minus half a row: with targetY 8 and
			// 16-pixel rows, firstY is -32, firstRow -3, the first y centerY - 56, and row 0 sits
			// at centerY - 8.
			int firstY = targetY - ((row << 1) + rowhalf);
			int firstRow = firstY / row - 1;
			int y = centerY - targetY + firstRow * row;
			
			int textWidth = 0;
		    for (int i = 0; i <= 6; i++) {
				// Rows wrap within firstItem to firstItem + itemCount - 1; with firstItem 0,
				// itemCount 7 and firstRow -3, the first row shows label 4.
				int index = (firstRow - firstItem + i) % itemCount;
				if (index < 0) {
					index += itemCount;
				}

				index += firstItem;
	
				String str = menuLabels[index];
				
				switch (index) {
				case 3:
					// Label 3 gets label 8 or 9 appended depending on whether music is on.
					str += App.musicEnabled? menuLabels[8] : menuLabels[9];
					break;
				}
				
				int labelWidth = App.mediumFont.stringWidth(str);
				int labelX = w - labelWidth >> 1;
				
				// The label shakes, and textWidth widens the cursor gap, only while the list is at
				// rest.
				if (index == selection && scrollY == targetY) {
					drawText(g, str, labelX, y, App.mediumFont);
					textWidth = labelWidth >> 1;
				} else {
					App.mediumFont.draw(g, str, labelX, y, 0);
				}
				
				if (index == selection) {
					labelLeft = labelX - 5;
					labelRight = labelX + labelWidth + 5;
					if (dirty) {
						cursorLeft = labelLeft;
						cursorRight = labelRight;
					}
				}
				
				y += row;
		    }
			
			// Cursors sit half the label width plus 5 pixels from the middle of w and pulse
			// outwards by frameCount & 3, 0 to 3 pixels.
			cursorLeft = (w >> 1) - (textWidth + 5 + (frameCount & 0x03));
			cursorRight = (w >> 1) + (textWidth + 5 + (frameCount & 0x03));

			y = centerY - 6;
			g.c(0, y, w, 14);
			g.a(menuImage, cursorLeft, y, 24);
			g.a(menuImage, cursorRight, y - 14, 0);

			break;
		case 3:
		case 4:
			App.drawItems(g, 0, 0, textScroll, 0x352F81);
			break;
		case 5:
			g.a(0xff6600);
			g.b(0, 0, w, h);

			g.a(logoImage, (w - logoImage.c()) >> 1, (h - logoImage.b()) >> 1, 0);
			g.a(spriteImage, ((w - logoImage.c()) >> 1) + 103, ((h - logoImage.b()) >> 1) + leftSpriteY, 0);
			g.a(spriteImage, ((w - logoImage.c()) >> 1) + 137, ((h - logoImage.b()) >> 1) + rightSpriteY, 0);
			
			return;
		case 6:
			g.a(0);
			g.b(0, 0, javax.a.a.c.i(), javax.a.a.c.h());
			
			if (picture != null)
				g.a(picture,
					(javax.a.a.c.i() - picture.c()) >> 1,
					(javax.a.a.c.h() - picture.b()) >> 1, 
					0);
			return;
		case 10: {
				int spinDistance = spinOffset < 0 ? -spinOffset : spinOffset;
				// Brightness falls as the spin moves: 100 at rest, 52 at offset 48, 0 at 100.
				g.a(App.brightnessColor(100 - spinDistance * 100 / 100));
				g.b(0, 0, w, h);

				if (selectImage == null)
					selectImage = Assets.loadImage("/select.png");
				
				int cx = javax.a.a.c.i() >> 1;
				int cy = (javax.a.a.c.h() - 100) >> 1;
				
				App.mediumFont.draw(g, menuLabels[15], javax.a.a.c.i() >> 1, cy >> 1, 17);
				App.mediumFont.draw(g, menuLabels[16 + selection], javax.a.a.c.i() >> 1, javax.a.a.c.h() - (cy >> 1), 17);
				
				// The front spinner shows selection and the rear two the next indices modulo 3;
				// which rear one slides depends on the sign of spinDirection.
				byte spin1 = selection;
				byte spin2 = (byte)((spin1 + 1) % 3);
				byte spin3;
				
				drawSpinner(g, cx + (spinOffset >> 1), cy + spinDistance, spin1);

				if (spinDirection >= 0) { // spin derecha
				    drawSpinner(g, cx + 50 - (spinOffset), cy + 100, spin2);
				    spin3 = (byte)((spin2 + 1) % 3);
				    drawSpinner(g, cx - 50 + (spinOffset >> 1), cy + 100 - (spinOffset), spin3);
				} else { // spin izquierda
				    drawSpinner(g, cx + 50 + (spinOffset >> 1), cy + 100 + (spinOffset), spin2);
				    spin3 = (byte)((spin2 + 1) % 3);
				    drawSpinner(g, cx - 50 - (spinOffset), cy + 100, spin3);
				}
			} break;
		}
		
		g.c(0, 0, javax.a.a.c.i(), javax.a.a.c.h());
		App.drawSoftKeys(g);
		
		dirty = false;
	}

	/**
	 * Cuts selectImage into three equal cells of width sx and shifts it so cell spin lines up with
	 * the sx by sy rectangle centred on cx, cy.
	 */
	private void drawSpinner(javax.a.a.e g, int cx, int cy, int spin) {
		int sx = selectImage.c() / 3;
		int sy = selectImage.b();
		
		g.c(cx - (sx >> 1), cy - (sy >> 1), sx, sy);
		g.a(selectImage, cx - (sx >> 1) - (spin * sx), cy - (sy >> 1), 0);
	}

	public void update() {
		switch (state) {
		case 0:
			try {
				logoImage = javax.a.a.f.a("/m.png");
				spriteImage = javax.a.a.f.a("/p.png");
			} catch (Exception e) {}

			leftSpriteY = -100;
			leftSpriteSpeed = 0;
			
			rightSpriteY = -150;
			rightSpriteSpeed = 0;

			// Two seconds' worth of updates; with frameDelay 50 that is 40.
			countdown = (int)(2 * (1000 / Assets.instance.frameDelay));
			
			state = 5;  // Show splash screen
			break;
		case 1:
			// (400 - fadeStep squared) / 4 peaks at 100 when fadeStep is 0 and is 0 at plus or
			// minus 20; -10 gives 75.
			int v = -(fadeStep * fadeStep) + 400 >> 2;
			fadeLevel = v;
			
			boolean end = false;
			
			// Each time fadeStep reaches 0, maxStep shrinks to two thirds, 20 to 13 to 8, so the
			// swings shorten; the third time ends the intro.
			if (++fadeStep == 0) {
				cycleCount++;
				maxStep = ((maxStep << 1) / 3);

				if (cycleCount == 3) {
					end = true;
				}
			}

			if (!end) {
				if (fadeStep >= maxStep) {
					fadeStep = -maxStep;
				}

				// The floor of 3 keeps scaleImage's divisor non-zero.
				if (fadeLevel < 3) {
					fadeLevel = 3;
				}

				// At fadeLevel 100 the colour is 0x352F81, the menu fill.
				fadeColor = (redFactor * fadeLevel / 100) << 16 | 
					        (greenFactor * fadeLevel / 100) << 8 | 
					        (blueFactor * fadeLevel / 100);

				if (fadeLevel > 100) {
					fadeLevel = 100;
					end = true;
				}
			}

			if (end) {
				showMenu();
			}
			
			break;
		case 2:
			// A key moves scrollY a whole row at once and App.moveTowards brings targetY to it,
			// which paint uses.
			targetY = App.moveTowards(targetY, scrollY, 3);

			if (scrollY == targetY) {
				// Bits 0x0101 and 0x0404 move up, 0x0202 and 0x0808 down. scrollY is not snapped
				// back on wrap, so paint's modulo keeps the list rolling the same way.
				if (((Assets.instance.keyState & 0x0101) != 0) || ((Assets.instance.keyState & 0x0404) != 0)) {
					selection--;
					if (selection < firstItem) {
						selection = (byte)(firstItem + itemCount - 1);
					}
					scrollY -= App.mediumFont.height;
				} else if ((Assets.instance.keyState & 0x0202) != 0 || ((Assets.instance.keyState & 0x0808) != 0)) {
					selection++;
					if (selection >= firstItem + itemCount) {
						selection = firstItem;
					}
					scrollY += App.mediumFont.height;
				}
			}
			break;
		case 3:
			// Held keys change speed by 1 per update up to 3 either way; otherwise it decays by
			// one towards 0.
			if ((Assets.instance.keyState & 0x0202) != 0 && scrollVelocity > -3) {
				scrollVelocity--;
			} else if ((Assets.instance.keyState & 0x0101) != 0 && scrollVelocity < 3) {
				scrollVelocity++;
			} else {
				scrollVelocity -= App.sign(scrollVelocity);
			}
			textScroll += scrollVelocity;
			
			int textHeight = App.itemCount * App.mediumFont.height;
			// 30 lines of 16 pixels with h 320 allow -160 to 0; text that fits cannot scroll.
			textScroll = App.clamp(textScroll, 
				-(textHeight <= javax.a.a.c.h() ? 0 : 
					textHeight - javax.a.a.c.h()), 0);
			break;
		case 4:
			// Creeps up one pixel per update until -(itemCount - 4) rows.
			if (textScroll > -(App.itemCount - 4) * App.mediumFont.height) {
				textScroll--;
			}
			break;
		case 5:
			// Speed grows by 1 up to 9; past 13 a sprite is clamped and bounces at three quarters
			// speed, 9 becoming -6. At rest 1 bounces to 0, so both settle at 13.
			if (++leftSpriteSpeed > 9) {
				leftSpriteSpeed = 9;
			}

			leftSpriteY += leftSpriteSpeed;

			if (leftSpriteY > 13) {
				leftSpriteY = 13;
				leftSpriteSpeed = -leftSpriteSpeed * 3 / 4;
			}

			if (++rightSpriteSpeed > 9) {
				rightSpriteSpeed = 9;
			}

			rightSpriteY += rightSpriteSpeed;
			
			if (rightSpriteY > 13) {
				rightSpriteY = 13;
				rightSpriteSpeed = -rightSpriteSpeed * 3 / 4;
			}

			// countdown runs only while both sprites rest; any key skips the wait.
			if (leftSpriteY == 13 && leftSpriteSpeed == 0 && rightSpriteY == 13 && rightSpriteSpeed == 0) {
				countdown--;
			}

			if (countdown == 0 || Assets.instance.keyState != 0) {
				spriteImage = null;
				logoImage = null;
				
				Assets.instance.keyState = 0;
				state = 1;
				
				App.playMusic("/title", 1);
				
				if (picture == null) {
					picture = Assets.loadImage("/portada.png");
				}
				// Copies the picture after a three-int header of c(), b() and stride 256, the
				// layout scaleImage and drawBackground read.
				pixels = new int[3 + (256 * picture.b())];
				pixels[0] = picture.c();
				pixels[1] = picture.b();
				pixels[2] = 256;
				picture.a(pixels, 3, pixels[2], 0, 0, picture.c(), picture.b());
				picture = null;
				System.gc();
				
				scaledPixels = new int[pixels.length];
				
				fadeLevel = 5;
				fadeColor = 0;
				fadeStep = -10;
				cycleCount = 0;
				cycleMax = 10;
				maxStep = 400 * cycleMax / 10;
				maxStep = 20;
				fadeStep = -maxStep;
			}
			break;
		case 6:
			if (System.currentTimeMillis() - startTime > 2000) {
				Assets.instance.shutdown(true);
			}
			break;
        case 10:
            // A spin ends past plus or minus 100, after 13 updates at 8: right moves selection
            // back one and left forward one, modulo 3.
            spinOffset += spinDirection;
            if (spinOffset > 100) {
                spinDirection = 0;
                spinOffset = 0;
                selection--;
                if (selection < 0) {
                    selection += 3;
                }
            }
            if (spinOffset < -100) {
                spinDirection = 0;
                spinOffset = 0;
                selection++;
                selection %= 3;
            }
            break;
		}
		frameCount++;
	}
	
	/**
	 * During the intro the picture is rescaled by fadeLevel each call and centred; fadeLevel 50 on
	 * a 200-row picture draws 100 rows from y 50. Once showMenu clears scaledPixels, the full
	 * picture is drawn at the top.
	 */
	private void drawBackground(javax.a.a.e g) {
		g.a(fadeColor);
		g.b(0, 0, javax.a.a.c.i(), javax.a.a.c.h());					

		if (scaledPixels != null) {
			scaleImage(pixels, scaledPixels, fadeLevel, true, 8);
			g.a(scaledPixels, 3, scaledPixels[0],
				javax.a.a.c.i() - scaledPixels[0] >> 1, 
				pixels[1] - scaledPixels[1] >> 1, 
				scaledPixels[0], scaledPixels[1], true);
		} else {
			g.a(pixels, 3, pixels[2],
				javax.a.a.c.i() - pixels[0] >> 1,
				0, pixels[0], pixels[1], true);
		}
	}
	
	/**
	 * Clearing scaledPixels frees it and switches drawBackground to the unscaled branch.
	 */
	private void showMenu() {
		scaledPixels = null;
		System.gc();
		state = 2;
	}
	
	private String[] menuLabels;
	private byte firstItem;
	private byte itemCount;
	/**
	 * In state 10 this is the spinner index 0 to 2 instead of a label index.
	 */
	private byte selection;
	/**
	 * scrollY is where the list is heading and targetY what paint uses; they are equal at rest.
	 */
	private int scrollY;
	private int targetY;
	private javax.a.a.f menuImage;
	private int cursorLeft;
	private int cursorRight;
	private int labelLeft;
	private int labelRight;
	private int textScroll;
	private int scrollVelocity;
	private javax.a.a.f picture;
	private long startTime;
	private javax.a.a.f spriteImage;
	private javax.a.a.f logoImage;
	private int leftSpriteY;
	private int leftSpriteSpeed;
	private int rightSpriteY;
	private int rightSpriteSpeed;
	private int countdown;
	private int fadeLevel;
	private int fadeColor;
	private int fadeStep;
	private byte state=0;
	private byte cycleCount;
	private int maxStep;
	private byte redFactor=53;
	private byte greenFactor=47;
	private short blueFactor=129;
	private byte cycleMax;
	private int frameCount;
	private int[] scaledPixels;
	/**
	 * Width, height and stride, then rows; scaledPixels holds the zoomed copy and is null once the
	 * menu shows.
	 */
	private int[] pixels;
	private boolean dirty;
	private javax.a.a.f selectImage;
    /**
     * spinOffset runs within plus or minus 100 during a spin; spinDirection is its step, 0 when
     * idle.
     */
    private int spinOffset;
    private byte spinDirection;
    private final static byte SPIN_DIR_LEFT = -8;
    private final static byte SPIN_DIR_RIGHT = 8;

	
	/**
	 * Header ints are [0] width, [1] height and [2] row stride, with pixels after them. percent is a
	 * percentage and must be non-zero. For 8 fraction bits, 50 gives multiplier 512, which halves
	 * both sides.
	 */
	public static int scaleImage(int[] sourceData, int[] destinationData, int percent, boolean transparency, int fractionBits)
	{
		// Fixed-point source step per output pixel: 256 at 100 percent with 8 bits.
		int multiplier = 100 * (1 << fractionBits) / percent;

		// With stride 256 and 8 bits, offset is 0xFF00 and mask clears the low 16 bits, snapping
		// rowOffset to a whole source row.
		int offset = sourceData[2]  - 1 << fractionBits;
		int mask = ~(0xFF | offset);

    	int height = (sourceData[1] << fractionBits) / multiplier;
		int width = (sourceData[0] << fractionBits) / multiplier;

		destinationData[0] = width;		
		destinationData[1] = height;

		int rowStep = multiplier * sourceData[2];
		// offset now skips the three header ints, in fixed point.
		offset = (1 << fractionBits) * 3;

		int rowOffset = 0;
		int px = 3;

		// Nearest-neighbour sampling in fixed point with the given number of fraction bits
		while (height-- != 0) {
			int source = offset + (rowOffset & mask);
			for (int column = width; column != 0; column--) {
				destinationData[px++] = sourceData[source >> fractionBits];
				source += multiplier;
			}

        	rowOffset += rowStep;
		}

		return width;
	}
}
