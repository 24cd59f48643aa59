package unnamed;

import app.App;
import javax.a.a.e;
import javax.a.a.f;

/**
 * Game scene run as a state machine. update, keyPressed and paint each branch on state, and
 * setState does the entry work for each state.
 */
public final class GameScreen extends Scene {

	private static final byte STATE_STARTING = 0;
	
	private static final byte STATE_SINGLE_PLAYER_MENU = 1;

	private static final byte STATE_START_ROUND = 2;
	private static final byte STATE_END_ROUND = 3;
	private static final byte STATE_PLAYER_TURN = 4;
	private static final byte STATE_COMPUTER_TURN = 5;
	private static final byte STATE_SHOW_GAME_INFO = 6;
	
	private static final byte STATE_BOARD_IDLE = 7;
	
	private static final byte STATE_VIEW_SOLUTION = 8;
	
	private static final byte STATE_END_GAME = 9;
	private static final byte STATE_EXIT = 10;

	public boolean started;

	private byte state;

	private f[] sprites;

	private int screenWidth;

	private int screenHeight;

	private int markerHeight;

	private int trackHeight;

	public TextList panel;

	private BoardScreen racer;

	public Stage dialog;

	public boolean backgroundDirty;

	public boolean fullRedraw;

	private String[] texts;


	public byte lane;

	public byte racerType;

	private byte tick;

	private int step, attempts;
	
	
	private byte timer;

	private boolean firstRound;

	private byte[] scores; 

	private byte[] winsNeeded;

	private StoryScreen menu;

	private boolean inRound;

	/**
	 * Finishing the hidden key sequence jumps straight to the end-game menu state.
	 */
	private static final byte CHEAT_STATE = STATE_END_GAME;

	private int[] cheatSequence;

	private int cheatIndex;

	public boolean practice;

	public byte playerCount;

	private boolean failed;

	public final void reset() {}

	public GameScreen() {
		// Indexed by racerType: the round wins that end a match, so 3 for type 0, 2 for type 1 and
		// 1 for type 2.
		winsNeeded = new byte[]{ 3, 2, 1 };
		// Each entry is an index into Assets.instance.keyCodes, matched against one key press at a
		// time in keyPressed.
		cheatSequence = new int[]{ 8, 9, 8, 9, 10, 11, 10, 11, 4 };
		
		panel = new TextList();
		dialog = new Stage();

		menu = new StoryScreen();
		// Slot 0 counts rounds with racer result 1, slot 1 counts rounds with result 2.
		scores = new byte[2];
	}

	public final boolean enter() {
		screenWidth = Assets.instance.i();
		screenHeight = Assets.instance.h();

		backgroundDirty = true;
		fullRedraw  = true;

		return true;
	}


	public final void show() {
		super.show();

		// buildMarkers fills both slots, so it must run after this allocation. hide clears both
		// slots again.
		sprites = new f[2];

		if (practice) {
			if (playerCount == 1) {
				byte currentState = state;
			}
		}

		buildMarkers();

		this.panel.font = new BitmapFont("/fnt2.fnt");
		// Row spacing is the font line height plus two pixels.
		this.panel.rowSpacing = (byte) (panel.font.height + 2);

		// setState reads many fixed indices of texts, so it must be loaded before any state is
		// entered.
		this.texts = App.loadTextLines("/text.txt", null, 0, null);
		
		// The racer is kept across hide and show, so its assets are reloaded here after hide
		// unloads them.
		if (this.racer != null) {
			this.racer.loadAssets();
		} 
	}


	public final void hide() {
		super.hide();

		if (sprites != null) {
			sprites[0] = null;
			sprites[1] = null;
			sprites = null;
		}

		if (racer != null) racer.unload();

		if (menu != null) menu.unload();

		if (texts != null) {
			for (int i = texts.length - 1; i >= 0; i--) {
				texts[i] = null;
			}
		}
		texts = null;

		System.gc();
	  }


	// Composes the header bar: left cap, repeated middle tiles and right cap.
	private void buildMarkers() {
		sprites[1] = Assets.loadImage("/marcador0.png");

		int width = Assets.instance.i();
		sprites[0] = f.a(width, sprites[1].b());
		
		e g = sprites[0].a();
		
		f square = Assets.loadImage("/marcador1.png");

		// x steps by square.c() from 3 until it reaches width. For example, with a step of 10 and
		// a width of 176, x is 3, 13, …, 173.
		int x = 3;

		g.a(sprites[1], 0, 0, 0);

		for (; x < width; x += square.c()) {
			g.a(square, x, 0, 0);
		}

		g.a(Assets.loadImage("/marcador2.png"), width, 0, 24);

		markerHeight = sprites[0].b();
		
		// The board area is the screen height minus the header height. paint uses it for the board
		// states.
		trackHeight = Assets.instance.h() - markerHeight;
	}

	/**
	 * Type 0 leaves the left 85 pixels out, and any other type spans the full width. The height is
	 * always 60. START_ROUND passes playerCount - 1.
	 */
	private void clipHeader(final int type) {
		switch (type) {
		case 0:
			this.panel.setBounds(85, 0, Assets.instance.i() - 85, 60);
			break;

		default:
			this.panel.setBounds(0, 0, Assets.instance.i(), 60);
			break;
		}
	}


	public final void update() {
		switch (this.state) {
		case STATE_STARTING:
		case STATE_END_GAME:
			this.menu.update();
			if (this.menu.state == 2) {
				setState(STATE_VIEW_SOLUTION);
			}
			break;

		case STATE_SINGLE_PLAYER_MENU:
			if (playerCount == 1) {
				this.menu.update();
			}
			break;

		// timer is 30 on entry, so the state moves on at the 31st update, when timer reaches -1.
		case STATE_START_ROUND:
			if (--timer < 0) {
				setState(STATE_END_ROUND);
			}
			break;

		case STATE_END_ROUND:
			if (--timer < 0) {
				setState(STATE_PLAYER_TURN);
			}
			break;

		case STATE_PLAYER_TURN:
			if (this.playerCount < 2) {
				// Single player only. An odd step is the computer's side. The timer >= 0 guard
				// stops autoPlay from firing again once the timer has gone negative.
				if ((this.step & 1) != 0 && timer >= 0) {
					if (--this.timer < 0) {
						this.racer.autoPlay();

						if (racerType == 0) {
							setState(STATE_COMPUTER_TURN);
						}
					}
				}
			}
			break;

		case STATE_COMPUTER_TURN:
			if (!this.inRound) {
				// The dialog timer fires once as it reaches zero. When the dialog state becomes 1,
				// play returns to the turn state.
				if (dialog.timer > 0 && --dialog.timer == 0) {
					dialog.changeState((byte)1);
				}

				if (dialog.state == 1) {
					setState(STATE_PLAYER_TURN);
				}
			} 
			break;
		}
		
		this.tick++;
		if (++this.tick >= 64) {
			this.tick = 0;
		}
	  }


	public final void keyPressed(int key) {
		// a hidden key sequence jumps straight to CHEAT_STATE
		if (!this.practice) {
			// A wrong key resets progress to the start, even if it matches the first entry. A
			// completed sequence consumes the key. Practice mode skips the check.
			if (key == Assets.instance.keyCodes[cheatSequence[cheatIndex]]) {
				if (++cheatIndex >= cheatSequence.length) {
					cheatIndex = 0;
					setState(CHEAT_STATE);
					return;
				}
			} else {
				cheatIndex = 0;
			}
		}
		
		// Key 14 ends key handling in every state. It leaves the screen only in the listed states,
		// and it clears started only from the two menu states.
		if (key == Assets.instance.keyCodes[14]) {
			if (this.state == STATE_STARTING || this.state == STATE_SINGLE_PLAYER_MENU) {
				this.started = false;
			}

			if (this.state == STATE_STARTING || 
				this.state == STATE_SINGLE_PLAYER_MENU || 
				this.state == STATE_PLAYER_TURN || 
				this.state == STATE_COMPUTER_TURN || 
				this.state == STATE_START_ROUND || 
				this.state == STATE_END_ROUND || 
				this.state == STATE_VIEW_SOLUTION
				) {
				Assets.instance.setScreen(App.initialScreen);
			}
			return;
		}
		
		switch (this.state) {
		case STATE_STARTING:
			this.menu.keyPressed(key);
			break;

		case STATE_SINGLE_PLAYER_MENU:
			if (playerCount == 1) {
				this.menu.keyPressed(key);
			}
			break;

		case STATE_START_ROUND:
			if (key == Assets.instance.keyCodes[12]) {
				setState(STATE_END_ROUND);
			}
			break;

		case STATE_PLAYER_TURN:
			if (key == Assets.instance.keyCodes[11]) {
				this.racer.moveCursor(1, 0);
			}

			if (key == Assets.instance.keyCodes[10]) {
				this.racer.moveCursor(-1, 0);
			}

			if (key == Assets.instance.keyCodes[8]) {
				this.racer.moveCursor(0, -1);
			}

			if (key == Assets.instance.keyCodes[9]) {
				this.racer.moveCursor(0, 1);
			}

			if ((key == Assets.instance.keyCodes[12] ||
				key == Assets.instance.keyCodes[4] || 
				key == Assets.instance.keyCodes[13]
				)) {

				// Confirm works only on a human turn: always in two-player, and only on even steps
				// in single player. onSelect gets the side to move.
				if (this.playerCount == 2 || (this.step & 1) == 0) {
					if (this.racer.onSelect(this.step & 1)) {
						setState(STATE_COMPUTER_TURN);
					}
				}
			}
			break;

		case STATE_COMPUTER_TURN:
			// inRound means a round result is showing. Practice replays the round. Otherwise, if
			// either side has reached the win count, the match goes to info (always when it is lost)
			// or ends; if not, a new round starts.
			if (this.inRound) {
				if (practice) {
					setState(STATE_END_ROUND);
				} else{
					if (scores[0] == winsNeeded[racerType] || scores[1] == winsNeeded[racerType]) {
						if (racerType < 2 || scores[1] == winsNeeded[racerType]) {
							setState(STATE_SHOW_GAME_INFO);
						} else {
							setState(STATE_END_GAME);
						}
					} else {
						setState(STATE_END_ROUND);
					}
				}
			} else {
				setState(STATE_PLAYER_TURN);
			}
			
			break;

		case STATE_SHOW_GAME_INFO:
			if (failed) {
				this.started = false;
				Assets.instance.setScreen(App.initialScreen);
			} else {
				if (racerType == 3) {
					setState(STATE_END_GAME);
				} else {
					setState(STATE_START_ROUND);
				}
			}
			break;

		case STATE_VIEW_SOLUTION:
			setState(STATE_START_ROUND);
			break;
		}
	}
							

	/**
	 * Exceptions while painting are printed and dropped. The soft keys are then skipped for that
	 * frame.
	 */
	public final void paint(e g) {
		try {
		switch (this.state) {
		case STATE_STARTING:
		case STATE_END_GAME:
			g.c(0, 0, this.screenWidth, this.screenHeight);
			this.menu.paint(g);
			break;

		case STATE_SINGLE_PLAYER_MENU:
			g.c(0, 0, this.screenWidth, this.screenHeight);
			this.menu.paint(g);

			drawBackground(g);
			break;

		case STATE_END_ROUND:
		case STATE_START_ROUND:
		case STATE_PLAYER_TURN:
		case STATE_COMPUTER_TURN:
		case STATE_SHOW_GAME_INFO:
		case STATE_BOARD_IDLE:
			g.c(0, this.markerHeight, this.screenWidth, this.trackHeight);	
			this.racer.paint(g);

			// fullRedraw is consumed by the first paint after it is set. setState always sets it.
			if (this.fullRedraw) {
				drawBackground(g);

				this.fullRedraw = false;
			}

			g.c(0, 0, this.screenWidth, this.screenHeight);
			if (playerCount < 2){
				if (this.backgroundDirty) {
					g.a(this.sprites[1], 0, 0, 0);
					this.backgroundDirty = false;

					// The header cap was just redrawn, so the dialog is marked dirty to repaint
					// over it.
					this.dialog.dirty = true;
				}
				this.dialog.paint(g, 0, 0, false);
			}
			break;

		case STATE_VIEW_SOLUTION:
			if (this.fullRedraw) {
				drawBackground(g);

				this.fullRedraw = false;
			}

			g.c(0, 0, this.screenWidth, this.screenHeight);

			if (this.dialog.dirty) {
				if (sprites[1] != null) {
					g.a(this.sprites[1], 0, 0, 0);
				}
				this.dialog.paint(g, 0, 0, false);
			}

			g.a(0x000000);
			g.b(0, Assets.instance.h() - App.smallFont.height - 1, Assets.instance.i(), App.smallFont.height + 1);
			break;
		}

		g.c(0, 0, this.screenWidth, this.screenHeight);
		App.drawSoftKeys(g);
		
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}



	/**
	 * Runs the entry work for newState and then stores it. PLAYER_TURN may replace newState with
	 * COMPUTER_TURN without running that state's entry code.
	 */
	public final void setState(byte newState) {
		switch (newState) {
		case STATE_STARTING:
			this.menu.state = 0;
			this.menu.load();
			this.menu.prepare();

			Assets.instance.setScreen(App.settings);

			this.racerType = 0;
			this.lane = 0;

			this.practice = false;
			this.playerCount = 1;

			App.setSoftKeyMask(6);
			clipHeader(0);
			break;

		case STATE_SINGLE_PLAYER_MENU:
			this.state = STATE_SINGLE_PLAYER_MENU;
			this.step = 0;

			this.practice = true;
			this.menu.state = 3;
			this.menu.load();
			this.menu.prepare();

			Assets.instance.setScreen(App.settings);
			clipHeader(1);

			this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, this.menu.texts[2]));

			this.backgroundDirty = true;

			App.setSoftKeyMask(3);
			break;

		case STATE_START_ROUND:
			this.backgroundDirty = true;

			App.setSoftKeyMask(9);
			
			this.started = true; 

			// Every START_ROUND begins the match again at 0:0.
			this.scores[0] = this.scores[1] = 0;

			switch (this.playerCount) {
			case 1:
				dialog.dirty = true; 
				break;
					
			case 2:
				Assets.instance.setScreen(App.settings);
				break;
			}

			clipHeader(this.playerCount - 1);

			// A racerType of 3 or more creates no racer and keeps the previous one.
			switch (this.racerType) {
			case 0:
				this.racer = new TicTacToeScreen();
				racer.loadAssets();
				break;

			case 1:
				this.racer = new ConnectFourScreen();
				racer.loadAssets();
				break;

			case 2:
				this.racer = new PathGameCanvas();
				racer.loadAssets();
				break;
			}

			this.step = 0;

			// Outside practice, the intro text is texts[9 + racerType] and the racer is locked. In
			// practice, only two-player unlocks the racer.
			if (!this.practice) {
				this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[9 + racerType]));
				this.timer = 30;
			
				this.racer.locked = true; 
			
			} else {
				this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[18]));
				this.timer = 30;

				if (this.playerCount == 1) {
					this.racer.locked = true; 
				} else {
					this.racer.locked = false; 				
				}
			}

			this.fullRedraw = true;

			this.attempts = 0;

			App.saveSettings();
			break;

		case STATE_END_ROUND:
			this.racer.difficulty = this.lane;
			this.racer.reset();

			this.dialog.changeState((byte)1);

			String scoreBuffer = "";
			if (playerCount < 2) {
				scoreBuffer = texts[16] + " " + this.scores[0] + "   " + texts[15] + " " + this.scores[1];
			} else {
				scoreBuffer = texts[20] +" 1: "+ this.scores[0] + "   " + texts[20] +" 2:" + this.scores[1];
			}
				
			this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, scoreBuffer));

			this.timer = 30;

			this.fullRedraw = true;

			this.firstRound = true;

			// attempts alternates who opens the round: first round step 0, second round step 1,
			// and so on.
			this.step = this.attempts & 1;
			this.attempts++;

			// Set to -1 so that the increment on entering PLAYER_TURN brings it to 0.
			this.racer.score = -1;
			break;

		case STATE_PLAYER_TURN:
			this.racer.score++;
			
			int index = this.step & 1;
			this.racer.cursorRow = (byte) index;

			// The first turn of a round shifts the text index down by 2, so it uses texts[3] or
			// texts[4] instead of texts[5] or texts[6].
			if (firstRound) {
				index -= 2;
				firstRound = false;
			}

			if (this.playerCount < 2) {
				if ((this.step & 1) == 0) {
					this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[5 + index]));
					this.racer.paused = true; 
				} else {
					this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[5 + index]));

					this.racer.paused = false; 
				}
			} else {
				
				this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[19] + " " + (this.step + 1)));
				
				this.racer.paused = true; 
			}
			
			this.fullRedraw = true;
			this.timer = 30;
			
			this.racer.cursorRow = (byte) (this.step & 1);

			// If the racer cannot activate, the round ends with the texts[14] message. inRound is
			// set here because COMPUTER_TURN's entry code does not run.
			if (!this.racer.activate()) {
				this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[14]));
				this.inRound = true;
				newState = STATE_COMPUTER_TURN;
			}
			
			break;

		case STATE_COMPUTER_TURN:
			this.inRound = false;

			// A drop that decides the round scores the side given by result. The message is left
			// out on the winning point of a non-practice match, because SHOW_GAME_INFO shows one.
			if (this.racer.tryDrop()) {
				if (this.racer.result == 1) {
					this.scores[0]++;
					
					if (this.playerCount < 2) {
						this.dialog.changeState((byte)3);
						if (this.practice || this.scores[0] < this.winsNeeded[this.racerType]) {
								this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[12]));
						}
					} else {
						this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[21] + "1"));
					}
				} else if (this.racer.result == 2) {
					this.scores[1]++;

					if (this.playerCount < 2) {
						this.dialog.changeState((byte)2);
						if (this.practice || this.scores[1] < this.winsNeeded[this.racerType]) {
							this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[13]));
						}
					} else {
						this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[21] + "2"));
					}
				} else if (this.racer.result == 3) {
					this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[14]));
				}

				this.inRound = true;
			} else {
				if(this.racer.piecesLeft == 0){
					this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, this.texts[14]));
					this.inRound = true;
				} else if (this.playerCount < 2) { 
					
					if ((this.step & 1) != 0) {
						this.dialog.changeState((byte)4);
					} else {
						this.dialog.changeState((byte)5);
					}
				}

				// step alternates between 0 and 1 as the turn passes.
				if (++this.step > 1) {
					this.step = 0;
				}
			}

			this.racer.paused = false;
			break;

		case STATE_SHOW_GAME_INFO:
			failed = false;
				
			// Only a match won by side 0 advances racerType. Any other outcome sets failed, and
			// the next key then leaves the screen.
			if (this.scores[0] == this.winsNeeded[this.racerType]) {
				switch (this.racerType) {
				case 0:
					this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[1]));
					break;
						
				case 1:
					this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[2]));
					break;
						
				case 2:
					this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[3]));
					break;
				}
					
				this.racerType++;

			} else {
				this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[17]));
				failed = true;
			}

			break;

		case STATE_VIEW_SOLUTION:
			this.menu.unload();

			clipHeader(0);

			this.racerType = 0;

			this.dialog.load(this.lane);
			this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, this.dialog.texts[0]));
			
			this.fullRedraw = true;
			this.dialog.dirty = true;

			App.setSoftKeyMask(9);
			break;

		case STATE_END_GAME:
			this.menu.state = 4;
			App.setSoftKeyMask(0);

			this.menu.load();
			this.menu.prepare();

			break;

		case STATE_EXIT:
			this.state = newState;
			this.started = false;

			this.menu.unload();
			System.gc();
			Assets.instance.setScreen(App.initialScreen);
			break;
		}
		
		this.fullRedraw = true;
		this.state = newState;
	}
  
  private void drawBackground(e g) {
	  g.c(this.panel.x, this.panel.y, this.panel.width, this.panel.height);


	  if (sprites[0] != null) 
		  g.a(this.sprites[0], 0, 0, 0);

	  this.panel.paint(g);
	  
  }



	/**
	 * After this call, paused is always the inverse of b.
	 */
	public final void onBack(boolean b) {
		if (b) {
			App.playMusic("/title", 1);
			backgroundDirty = true;
			if (dialog != null) {
				dialog.dirty = true;
			}
			this.fullRedraw = true;			
		} else {
			App.stopMusic();
		}

		Assets.instance.paused = !b;
	}
}
