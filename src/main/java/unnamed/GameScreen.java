package unnamed;

import app.App;
import javax.a.a.e;
import javax.a.a.f;

/**
 * Game scene run as a state machine. update, keyPressed and paint each branch on state, and
 * setState does the entry work for each state.
 */
public final class GameScreen extends Scene {

	public static final byte STATE_STORY = 0;
	
	public static final byte STATE_SINGLE_PLAYER_MENU = 1;

	public static final byte STATE_NEW_MATCH = 2;
	public static final byte STATE_NEW_ROUND = 3;
	public static final byte STATE_TURN = 4;
	public static final byte STATE_AFTER_MOVE = 5;
	public static final byte STATE_MATCH_RESULT = 6;
	
	public static final byte STATE_BOARD_IDLE = 7;
	
	public static final byte STATE_RIVAL_INTRO = 8;
	
	public static final byte STATE_LEVEL_WON = 9;
	public static final byte STATE_EXIT = 10;

	public boolean started;

	private byte state;

	private f[] sprites;

	private int screenWidth;

	private int screenHeight;

	private int headerHeight;

	private int boardHeight;

	public TextList panel;

	private BoardScreen board;

	public Stage dialog;

	public boolean backgroundDirty;

	public boolean fullRedraw;

	private String[] texts;


	public byte level;

	public byte gameType;

	private byte tick;

	private int side, rounds;
	
	
	private byte timer;

	private boolean firstTurn;

	private byte[] scores; 

	private byte[] winsNeeded;

	private StoryScreen story;

	private boolean roundOver;

	/**
	 * Finishing the hidden key sequence jumps straight to the level-won state.
	 */
	private static final byte CHEAT_STATE = STATE_LEVEL_WON;

	private int[] cheatSequence;

	private int cheatIndex;

	public boolean practice;

	public byte playerCount;

	private boolean failed;

	public final void reset() {}

	public GameScreen() {
		// Indexed by gameType: the round wins that end a match, so 3 for type 0, 2 for type 1 and
		// 1 for type 2.
		winsNeeded = new byte[]{ 3, 2, 1 };
		// Each entry is an index into Assets.instance.keyCodes, matched against one key press at a
		// time in keyPressed.
		cheatSequence = new int[]{ 8, 9, 8, 9, 10, 11, 10, 11, 4 };
		
		panel = new TextList();
		dialog = new Stage();

		story = new StoryScreen();
		// Slot 0 counts rounds with board result 1, slot 1 counts rounds with result 2.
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

		// buildHeader fills both slots, so it must run after this allocation. hide clears both
		// slots again.
		sprites = new f[2];

		buildHeader();

		this.panel.font = new BitmapFont("/fnt2.fnt");
		// Row spacing is the font line height plus two pixels.
		this.panel.rowSpacing = (byte) (panel.font.height + 2);

		// setState reads many fixed indices of texts, so it must be loaded before any state is
		// entered.
		this.texts = App.loadTextLines("/text.txt", null, 0, null);
		
		// The board is kept across hide and show, so its assets are reloaded here after hide
		// unloads them.
		if (this.board != null) {
			this.board.loadAssets();
		} 
	}


	public final void hide() {
		super.hide();

		if (sprites != null) {
			sprites[0] = null;
			sprites[1] = null;
			sprites = null;
		}

		if (board != null) board.unload();

		if (story != null) story.unload();

		if (texts != null) {
			for (int i = texts.length - 1; i >= 0; i--) {
				texts[i] = null;
			}
		}
		texts = null;

		System.gc();
	  }


	// Composes the header bar: left cap, repeated middle tiles and right cap.
	private void buildHeader() {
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

		headerHeight = sprites[0].b();
		
		// The board area is the screen height minus the header height. paint uses it for the board
		// states.
		boardHeight = Assets.instance.h() - headerHeight;
	}

	/**
	 * Type 0 leaves the left 85 pixels out, and any other type spans the full width. The height is
	 * always 60. STATE_NEW_MATCH passes playerCount - 1.
	 */
	private void setPanelBounds(final int type) {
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
		case STATE_STORY:
		case STATE_LEVEL_WON:
			this.story.update();
			if (this.story.state == 2) {
				setState(STATE_RIVAL_INTRO);
			}
			break;

		case STATE_SINGLE_PLAYER_MENU:
			if (playerCount == 1) {
				this.story.update();
			}
			break;

		// timer is 30 on entry, so the state moves on at the 31st update, when timer reaches -1.
		case STATE_NEW_MATCH:
			if (--timer < 0) {
				setState(STATE_NEW_ROUND);
			}
			break;

		case STATE_NEW_ROUND:
			if (--timer < 0) {
				setState(STATE_TURN);
			}
			break;

		case STATE_TURN:
			if (this.playerCount < 2) {
				// Single player only. Side 1 is the computer. The timer >= 0 guard
				// stops autoPlay from firing again once the timer has gone negative.
				if ((this.side & 1) != 0 && timer >= 0) {
					if (--this.timer < 0) {
						this.board.autoPlay();

						if (gameType == 0) {
							setState(STATE_AFTER_MOVE);
						}
					}
				}
			}
			break;

		case STATE_AFTER_MOVE:
			if (!this.roundOver) {
				// The dialog timer fires once as it reaches zero. When the dialog state becomes 1,
				// play returns to the turn state.
				if (dialog.timer > 0 && --dialog.timer == 0) {
					dialog.changeState((byte)1);
				}

				if (dialog.state == 1) {
					setState(STATE_TURN);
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
			if (this.state == STATE_STORY || this.state == STATE_SINGLE_PLAYER_MENU) {
				this.started = false;
			}

			if (this.state == STATE_STORY || 
				this.state == STATE_SINGLE_PLAYER_MENU || 
				this.state == STATE_TURN || 
				this.state == STATE_AFTER_MOVE || 
				this.state == STATE_NEW_MATCH || 
				this.state == STATE_NEW_ROUND || 
				this.state == STATE_RIVAL_INTRO
				) {
				Assets.instance.setScreen(App.mainMenu);
			}
			return;
		}
		
		switch (this.state) {
		case STATE_STORY:
			this.story.keyPressed(key);
			break;

		case STATE_SINGLE_PLAYER_MENU:
			if (playerCount == 1) {
				this.story.keyPressed(key);
			}
			break;

		case STATE_NEW_MATCH:
			if (key == Assets.instance.keyCodes[12]) {
				setState(STATE_NEW_ROUND);
			}
			break;

		case STATE_TURN:
			if (key == Assets.instance.keyCodes[11]) {
				this.board.moveCursor(1, 0);
			}

			if (key == Assets.instance.keyCodes[10]) {
				this.board.moveCursor(-1, 0);
			}

			if (key == Assets.instance.keyCodes[8]) {
				this.board.moveCursor(0, -1);
			}

			if (key == Assets.instance.keyCodes[9]) {
				this.board.moveCursor(0, 1);
			}

			if ((key == Assets.instance.keyCodes[12] ||
				key == Assets.instance.keyCodes[4] || 
				key == Assets.instance.keyCodes[13]
				)) {

				// Confirm works only on a human turn: always in two-player, and only on even steps
				// in single player. onSelect gets the side to move.
				if (this.playerCount == 2 || (this.side & 1) == 0) {
					if (this.board.onSelect(this.side & 1)) {
						setState(STATE_AFTER_MOVE);
					}
				}
			}
			break;

		case STATE_AFTER_MOVE:
			// roundOver means a round result is showing. Practice replays the round. Otherwise, if
			// either side has reached the win count, the match goes to info (always when it is lost)
			// or ends; if not, a new round starts.
			if (this.roundOver) {
				if (practice) {
					setState(STATE_NEW_ROUND);
				} else{
					if (scores[0] == winsNeeded[gameType] || scores[1] == winsNeeded[gameType]) {
						if (gameType < 2 || scores[1] == winsNeeded[gameType]) {
							setState(STATE_MATCH_RESULT);
						} else {
							setState(STATE_LEVEL_WON);
						}
					} else {
						setState(STATE_NEW_ROUND);
					}
				}
			} else {
				setState(STATE_TURN);
			}
			
			break;

		case STATE_MATCH_RESULT:
			if (failed) {
				this.started = false;
				Assets.instance.setScreen(App.mainMenu);
			} else {
				if (gameType == 3) {
					setState(STATE_LEVEL_WON);
				} else {
					setState(STATE_NEW_MATCH);
				}
			}
			break;

		case STATE_RIVAL_INTRO:
			setState(STATE_NEW_MATCH);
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
		case STATE_STORY:
		case STATE_LEVEL_WON:
			g.c(0, 0, this.screenWidth, this.screenHeight);
			this.story.paint(g);
			break;

		case STATE_SINGLE_PLAYER_MENU:
			g.c(0, 0, this.screenWidth, this.screenHeight);
			this.story.paint(g);

			drawBackground(g);
			break;

		case STATE_NEW_ROUND:
		case STATE_NEW_MATCH:
		case STATE_TURN:
		case STATE_AFTER_MOVE:
		case STATE_MATCH_RESULT:
		case STATE_BOARD_IDLE:
			g.c(0, this.headerHeight, this.screenWidth, this.boardHeight);	
			this.board.paint(g);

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

		case STATE_RIVAL_INTRO:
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
	 * Runs the entry work for newState and then stores it. STATE_TURN may replace newState with
	 * STATE_AFTER_MOVE without running that state's entry code.
	 */
	public final void setState(byte newState) {
		switch (newState) {
		case STATE_STORY:
			this.story.state = 0;
			this.story.load();
			this.story.prepare();

			Assets.instance.setScreen(App.game);

			this.gameType = 0;
			this.level = 0;

			this.practice = false;
			this.playerCount = 1;

			App.setSoftKeyMask(6);
			setPanelBounds(0);
			break;

		case STATE_SINGLE_PLAYER_MENU:
			this.state = STATE_SINGLE_PLAYER_MENU;
			this.side = 0;

			this.practice = true;
			this.story.state = 3;
			this.story.load();
			this.story.prepare();

			Assets.instance.setScreen(App.game);
			setPanelBounds(1);

			this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, this.story.texts[2]));

			this.backgroundDirty = true;

			App.setSoftKeyMask(3);
			break;

		case STATE_NEW_MATCH:
			this.backgroundDirty = true;

			App.setSoftKeyMask(9);
			
			this.started = true; 

			// Every STATE_NEW_MATCH begins the match again at 0:0.
			this.scores[0] = this.scores[1] = 0;

			switch (this.playerCount) {
			case 1:
				dialog.dirty = true; 
				break;
					
			case 2:
				Assets.instance.setScreen(App.game);
				break;
			}

			setPanelBounds(this.playerCount - 1);

			// A gameType of 3 or more creates no board and keeps the previous one.
			switch (this.gameType) {
			case 0:
				this.board = new TicTacToeScreen();
				board.loadAssets();
				break;

			case 1:
				this.board = new ConnectFourScreen();
				board.loadAssets();
				break;

			case 2:
				this.board = new PathGameCanvas();
				board.loadAssets();
				break;
			}

			this.side = 0;

			// Outside practice, the intro text is texts[9 + gameType] and the board is locked. In
			// practice, only two-player unlocks the board.
			if (!this.practice) {
				this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[9 + gameType]));
				this.timer = 30;
			
				this.board.locked = true; 
			
			} else {
				this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[18]));
				this.timer = 30;

				if (this.playerCount == 1) {
					this.board.locked = true; 
				} else {
					this.board.locked = false; 				
				}
			}

			this.fullRedraw = true;

			this.rounds = 0;

			App.saveSettings();
			break;

		case STATE_NEW_ROUND:
			this.board.difficulty = this.level;
			this.board.reset();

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

			this.firstTurn = true;

			// rounds alternates who opens the round: first round side 0, second round side 1,
			// and so on.
			this.side = this.rounds & 1;
			this.rounds++;

			// Set to -1 so that the increment on entering STATE_TURN brings it to 0.
			this.board.turn = -1;
			break;

		case STATE_TURN:
			this.board.turn++;
			
			int index = this.side & 1;
			this.board.side = (byte) index;

			// The first turn of a round shifts the text index down by 2, so it uses texts[3] or
			// texts[4] instead of texts[5] or texts[6].
			if (firstTurn) {
				index -= 2;
				firstTurn = false;
			}

			if (this.playerCount < 2) {
				if ((this.side & 1) == 0) {
					this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[5 + index]));
					this.board.awaitingMove = true; 
				} else {
					this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[5 + index]));

					this.board.awaitingMove = false; 
				}
			} else {
				
				this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[19] + " " + (this.side + 1)));
				
				this.board.awaitingMove = true; 
			}
			
			this.fullRedraw = true;
			this.timer = 30;
			
			this.board.side = (byte) (this.side & 1);

			// If the board cannot activate, the round ends with the texts[14] message. roundOver is
			// set here because STATE_AFTER_MOVE's entry code does not run.
			if (!this.board.activate()) {
				this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[14]));
				this.roundOver = true;
				newState = STATE_AFTER_MOVE;
			}
			
			break;

		case STATE_AFTER_MOVE:
			this.roundOver = false;

			// A drop that decides the round scores the side given by result. The message is left
			// out on the winning point of a non-practice match, because STATE_MATCH_RESULT shows one.
			if (this.board.checkResult()) {
				if (this.board.result == 1) {
					this.scores[0]++;
					
					if (this.playerCount < 2) {
						this.dialog.changeState((byte)3);
						if (this.practice || this.scores[0] < this.winsNeeded[this.gameType]) {
								this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[12]));
						}
					} else {
						this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[21] + "1"));
					}
				} else if (this.board.result == 2) {
					this.scores[1]++;

					if (this.playerCount < 2) {
						this.dialog.changeState((byte)2);
						if (this.practice || this.scores[1] < this.winsNeeded[this.gameType]) {
							this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[13]));
						}
					} else {
						this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[21] + "2"));
					}
				} else if (this.board.result == 3) {
					this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[14]));
				}

				this.roundOver = true;
			} else {
				if(this.board.piecesLeft == 0){
					this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, this.texts[14]));
					this.roundOver = true;
				} else if (this.playerCount < 2) { 
					
					if ((this.side & 1) != 0) {
						this.dialog.changeState((byte)4);
					} else {
						this.dialog.changeState((byte)5);
					}
				}

				// side alternates between 0 and 1 as the turn passes.
				if (++this.side > 1) {
					this.side = 0;
				}
			}

			this.board.awaitingMove = false;
			break;

		case STATE_MATCH_RESULT:
			failed = false;
				
			// Only a match won by side 0 advances gameType. Any other outcome sets failed, and
			// the next key then leaves the screen.
			if (this.scores[0] == this.winsNeeded[this.gameType]) {
				switch (this.gameType) {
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
					
				this.gameType++;

			} else {
				this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, texts[17]));
				failed = true;
			}

			break;

		case STATE_RIVAL_INTRO:
			this.story.unload();

			setPanelBounds(0);

			this.gameType = 0;

			this.dialog.load(this.level);
			this.panel.setItems(App.loadTextLines(null, this.panel.font, this.panel.width - 10, this.dialog.texts[0]));
			
			this.fullRedraw = true;
			this.dialog.dirty = true;

			App.setSoftKeyMask(9);
			break;

		case STATE_LEVEL_WON:
			this.story.state = 4;
			App.setSoftKeyMask(0);

			this.story.load();
			this.story.prepare();

			break;

		case STATE_EXIT:
			this.state = newState;
			this.started = false;

			this.story.unload();
			System.gc();
			Assets.instance.setScreen(App.mainMenu);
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
	 * After this call, paused is always the inverse of foreground.
	 */
	public final void onForeground(boolean foreground) {
		if (foreground) {
			App.playMusic("/title", 1);
			backgroundDirty = true;
			if (dialog != null) {
				dialog.dirty = true;
			}
			this.fullRedraw = true;			
		} else {
			App.stopMusic();
		}

		Assets.instance.paused = !foreground;
	}
}
