/*
 * Drives the title flow as a state machine held in state: a logo animation, a music on/off
 * question, a seven-entry main menu, save-slot selection, paged help, scrolling about text,
 * confirmation screens and two end screens. update reads key flags from GameState, moves between
 * state codes or hands work to the controller and world, then clears input. paint draws whatever
 * the current code shows and lazily loads logo frames and falling petals. Help and about text are
 * wrapped once at construction; loadImages must run before menu states are painted, and release
 * drops sprite sheets and layouts again when a game starts.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
		implements Screen
{
	/**
	 * Logo frames still to show; paint nulls each entry once it has been shown, and nulls the
	 * array after the last one.
	 */
	private Image[]			logoImages;
	private GameController controller;

	/**
	 * Current screen code: 0 logo, 2 to 8 main menu entries, 9 slot list, 10 help, 11 about, 12
	 * and 17 confirmations, 13 and 16 end screens, 14 music question.
	 */
	public int								state;
	private SpriteSheet				mainSprites;

	private SpriteSheet				uiSprites;
	/**
	 * Replaced by the number of frames found in loadLogoFrames before the logo is painted.
	 */
	private static int				logoFrameCount	= 1;

	/**
	 * Archive index of the running game: 0 for a new game, the chosen slot when loading.
	 */
	public static int					selectedArchive;

	/**
	 * Highlighted save slot in state 9, kept within 0 to 2 by update and started from
	 * GameState.lastSlot.
	 */
	public int								cursor;

	private Rect[]						buttons;

	private Rect[]						slots;

	private Rect							textArea;

	private static String[]		aboutLines;

	/**
	 * Top y of the first about line; computed when the object is built, so GameState.screenHeight
	 * and lineHeight must already be set then.
	 */
	private int								scrollY				= GameState.screenHeight - margin - GameState.lineHeight;

	private int								scrollSpeed		= 2;

	public static String[]		helpLines;

	private static int				margin				= 10;

	private int								helpPage;

	public static int					helpPageCount;

	private int								frameTick,
			logoIndex;

	private static int				frameDelay		= 30;
	private Image							titleBackground;

	private int[]							thresholds		= new int[] { 47, 45, 35, 35, 25, 20, 15, 10, 7, 5 };

	public static Image				moneyIcon;

	public static Image				picture1;

	public static Image				picture2;

	/**
	 * Builds the UI sheet first because textArea comes from it and loadHelpText wraps and
	 * paginates against textArea; reversing these steps would fail on a null textArea.
	 */
	public MenuScreen(GameController controller)
	{
		// Base speed used by paintLeaves when it gives petals new random speeds.
		this.speed = 2;

		this.controller = controller;

		this.uiSprites = new SpriteSheet("/UI_CON");

		// The same frame 8 that paintHelp paints, so wrapped help lines fit the box that is drawn.
		this.textArea = uiSprites.getFrame(8).frame(0);

		helpLines = loadHelpText();
		aboutLines = loadAboutText();
	}

	/**
	 * Splits the help text on "|" into entries, wraps each to textArea.w with the game font, and
	 * also sets the static helpPageCount.
	 */
	private String[] loadHelpText()
	{
		String helpText = "操作说明|左软键：确定、菜单|右软键：商城、返回|上下左右导航键和对应的2、8、4、6数字键控制人物移动|5键、导航中键：确定|*键查看任务：可以看当前任务|购买隐形斗篷之后:9键开启不遇敌|鬼魅壶：查看拥有的鬼魅和鬼魅壶等级 |包裹：查看包裹中的道具|鬼魅图鉴：查看遇到过的鬼魅|保存：保存当前进度|帮助：游戏说明内容|回主菜单：返回主菜单|游戏中正版激活之前右软键无效";
		String[] separated = StringUtil.split(helpText, "|");
		Vector lines = new Vector();
		for (int i = 0; i < separated.length; i++)
		{
			// wrap each entry to the width of the help text area
			String[] wrapped = StringUtil.wrap(GameState.font, separated[i], textArea.w);

			for (int j = 0; j < wrapped.length; j++)
			{
				String line = wrapped[j];

				lines.addElement(line);

				// Each wrapped line is also echoed to standard error.
				System.err.println(line);
			}

		}

		String[] result = new String[lines.size()];
		lines.copyInto(result);

		int linesPerPage = textArea.h / GameState.lineHeight;
		// Ceiling division: 23 lines at 10 per page gives 2 + 1 = 3 pages, while exactly 20 lines
		// gives 2.
		helpPageCount = result.length / linesPerPage + (result.length % linesPerPage == 0 ? 0 : 1);

		return result;
	}

	/**
	 * Works like loadHelpText but wraps to a fixed width of 150 and computes no page count, since
	 * the about screen scrolls instead of paging.
	 */
	private static String[] loadAboutText()
	{
		String aboutText = "游戏版本：|V1.0|服务提供商：|星辰游戏有限公司|客服电话：|000-00000000|客服EMAIL：|service@xingchen.example|星辰是致力于手机AAA质量游戏的开发和运营，在游戏中向用户提供更多情感和吸引力，为手机用户提供全新的娱乐互动生活方式。";

		String[] separated = StringUtil.split(aboutText, "|");
		Vector lines = new Vector();
		for (int i = 0; i < separated.length; i++)
		{
			String[] wrapped = StringUtil.wrap(GameState.font, separated[i], 150);
			for (int j = 0; j < wrapped.length; j++)
			{
				lines.addElement(wrapped[j]);
			}
		}
		String[] about = new String[lines.size()];
		lines.copyInto(about);
		return about;
	}

	/**
	 * Loads images and the main sheet and lays out slot and button rectangles around the screen
	 * centre; if any load throws, the trace is printed and the fields after it stay unset.
	 */
	public final void loadImages()
	{
		try
		{
			recordIcon = StringUtil.loadImage("/imgRec.png");

			titleBackground = StringUtil.loadImage("/UI_fengmian.png");

			moneyIcon = StringUtil.loadImage("/moneyImg.png");

			picture1 = StringUtil.loadImage("/picture01.png");
			picture2 = StringUtil.loadImage("/picture02.png");

			mainSprites = new SpriteSheet("/UI_00");

			// release nulls uiSprites, so it is rebuilt here when the menu is entered again.
			if (uiSprites == null)
			{
				uiSprites = new SpriteSheet("/UI_CON");
			}

			slots = LayoutBuilder.layout(uiSprites.getFrame(3).slice(0, 8), GameState.screenWidth >> 1, GameState.screenHeight >> 1);

			buttons = LayoutBuilder.layout(uiSprites.getFrame(27).slice(0, 3), GameState.screenWidth >> 1, GameState.screenHeight >> 1);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Probes logo0.png, logo1.png and so on in order; Image.createImage throws IOException for a
	 * missing resource, which leaves frame null.
	 */
	private void loadLogoFrames()
	{
		Vector frames = new Vector();
		for (int i = 0; i < 99; i++)
		{
			Image frame = null;
			try
			{
				frame = Image.createImage("/logo" + i + ".png");
			}
			catch (IOException ex)
			{
			}
			if (frame == null)
			{
				// A gap after the first frame ends the scan, so only the leading run of numbered
				// images is used.
				if (i != 0)
					break;
				// no logo at all: go straight to the music question
				state = 14;
			}
			else
			{
				frames.addElement(frame);
			}
		}
		logoFrameCount = frames.size();
		logoImages = new Image[logoFrameCount];
		frames.copyInto(logoImages);
		frames.removeAllElements();
	}

	/**
	 * Handles one step of input for the current state; the single clearInput at the end makes each
	 * key press act once.
	 */
	public final void update()
	{
		switch (state)
		{
		case 0:
			break;

		case 1:
			if (GameState.isRightSoftKeyPressed())
			{
				titleBackground.getWidth();

				state = 2;
			}
			break;

		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			if ((GameState.isUpPressed()) || (GameState.isKey2Pressed()))
			{
				// Wraps around: Up on entry 2 gives 1, which is below 2, so the cursor jumps to
				// entry 8; Down on 8 wraps to 2.
				state -= 1;

				if (state < 2)
				{
					state = 8;
				}

			}
			else if ((GameState.isDownPressed()) || (GameState.isKey8Pressed()))
			{
				state += 1;

				if (state > 8)
				{
					state = 2;
				}
			}
			else if ((GameState.isFirePressed()) || (GameState.isLeftSoftKeyPressed()))
			{
				switch (state)
				{
				// New game: reset archive, event and per-slot marks, drop queued session work and
				// this screen's resources, then reset world and player.
				case 2:
					selectedArchive = 0;

					GameState.activeEvent = -1;

					for (int i = 0; i < GameState.slotClearMarks.length; i++)
					{
						GameState.slotClearMarks[i] = -1;
					}

					Session.queue.removeAllElements();

					release();

					this.controller.world.reset();

					this.controller.player.init();

					this.controller.player.reset();
					break;

				case 3:
					state = 9;

					cursor = GameState.lastSlot;
					break;

				case 4:
					state = 17;

					Transition.active = true;
					break;

				case 5:
					// The assignment flips the flag and the branch tests the new value, so music
					// starts when it has just been turned on.
					if (GameState.musicEnabled = !GameState.musicEnabled)
					{
						controller.startMusic();
					}
					else
					{
						controller.stopMusic();
					}
					break;

				case 6:
					state = 10;
					break;

				case 7:
					state = 11;
					break;

				case 8:
					state = 12;

					Transition.active = true;
					break;
				}

			}
			else
			{
				if (GameState.isRightSoftKeyPressed())
				{
					this.controller.switchState(GameController.STORE, -1);
				}
			}

			break;

		case 9:
			if ((GameState.isUpPressed()) || (GameState.isKey2Pressed()))
			{
				if (cursor > 0)
				{
					cursor -= 1;
				}

			}
			else if ((GameState.isDownPressed()) || (GameState.isKey8Pressed()))
			{
				if (cursor < 2)
				{
					cursor += 1;
				}
			}
			else if ((GameState.isFirePressed()) || (GameState.isLeftSoftKeyPressed()))
			{
				// Only slots with saved data are loaded; an empty slot queues a message dialog
				// instead.
				if (GameState.slotUsed[cursor])
				{
					release();

					selectedArchive = cursor;
					Session.queue.removeAllElements();
					GameState.activeEvent = -1;

					this.controller.world.reset();
					ArchiveLoader.load(controller, cursor);
				}
				else
				{
					GameState.dialogs.addElement(new Dialog("无存档！", true));
				}

			}
			else if (GameState.isRightSoftKeyPressed())
			{
				state = 3;
			}
			break;

		case 10:
			if ((GameState.isKey2Pressed()) || (GameState.isUpPressed()))
			{
				if (helpPage > 0)
				{
					helpPage -= 1;
				}
			}
			else if ((GameState.isKey8Pressed()) || (GameState.isDownPressed()))
			{
				// Stops on the last page: with 3 pages, helpPage can reach 2 but not 3.
				if (helpPage < helpPageCount - 1)
				{
					helpPage += 1;
				}

			}
			else if ((GameState.isFirePressed()) || (GameState.isLeftSoftKeyPressed()) || (GameState.isRightSoftKeyPressed()))
			{
				// Leaving help rewinds to page 0 so the next visit starts at the top.
				helpPage = 0;

				state = 6;
			}

			break;

		case 11:
			if ((GameState.isLeftSoftKeyPressed()) || (GameState.isRightSoftKeyPressed()))
			{
				state = 7;
				// Leaving about puts the scroll back to its starting position so the next visit
				// replays from the bottom.
				scrollY = (GameState.screenHeight - margin - GameState.lineHeight);
				scrollSpeed = 2;
			}
			break;

		case 12:
			// Confirm on the exit prompt: switches to the store state and raises the canvas exit
			// flag; Right goes back to menu entry 8.
			if (GameState.isLeftSoftKeyPressed())
			{
				this.controller.switchState(GameController.STORE, -1);

				this.controller.canvas.exitRequested = true;

				Transition.active = false;
			}
			else if (GameState.isRightSoftKeyPressed())
			{
				state = 8;

				Transition.active = false;
			}
			break;

		case 13:
			if (GameState.isLeftSoftKeyPressed())
			{
				state = 2;
			}
			else if (GameState.isRightSoftKeyPressed())
			{
				MainLet.instance.exit();
			}
			break;

		// Both answers start the petals from the top before opening the menu; Fire or Left turns
		// music on, Right turns it off.
		case 14:
			if ((GameState.isFirePressed()) || (GameState.isLeftSoftKeyPressed()))
			{
				initLeaves();

				GameState.musicEnabled = true;

				controller.startMusic();

				state = 2;
			}
			else if (GameState.isRightSoftKeyPressed())
			{
				initLeaves();

				GameState.musicEnabled = false;

				controller.stopMusic();

				state = 2;
			}
			break;

		case 16:
			if (GameState.isLeftSoftKeyPressed())
			{
				state = 2;
			}
			else if (GameState.isRightSoftKeyPressed())
			{
				MainLet.instance.exit();
			}
			break;

		case 17:
			if (GameState.isLeftSoftKeyPressed())
				try
				{
					controller.stopMusic();

					// Opens the URL from the application property GameCenterUrl, then exits; a
					// failure is printed and the screen stays on the prompt.
					MainLet.instance.platformRequest(MainLet.instance.getAppProperty("GameCenterUrl"));

					MainLet.instance.exit();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			else if (GameState.isRightSoftKeyPressed())
			{
				state = 4;

				Transition.active = false;
			}
			break;
		}

		GameController.clearInput();
	}

	/**
	 * Draws the current state; states 0, 2 to 8 and 9 also advance animation, so paint is expected
	 * once per frame.
	 */
	public final void paint(Graphics g)
	{
		switch (state)
		{
		case 0:
			if (logoImages == null)
			{
				loadLogoFrames();
			}
			// With no logo frame at all, loadLogoFrames has already moved on to the music question.
			if (state != 0)
			{
				break;
			}
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

			g.drawImage(logoImages[logoIndex], GameState.screenWidth >> 1, GameState.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);

			// Each logo frame stays for frameDelay + 1 calls: with 30 it counts 0 to 30, then
			// advances on the 31st.
			if (frameTick < frameDelay)
			{
				frameTick += 1;
			}
			else
			{
				frameTick = 0;

				if (logoIndex < logoFrameCount - 1)
				{
					// The shown frame is dropped before advancing, so earlier frames can be
					// reclaimed.
					logoImages[logoIndex] = null;

					logoIndex += 1;
				}
				else
				{
					logoImages = null;

					// After the last frame the array is gone and the flow moves to the music
					// question.
					state = 14;
				}
			}
			break;

		case 1:
			break;

		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			// Restores a full-screen clip, since paintHelp and the about screen narrow it.
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

			mainSprites.getFrame(9).paint(g, GameState.screenWidth >> 1, GameState.screenHeight >> 1);

			mainSprites.getFrame(8).paint(g, GameState.screenWidth >> 1, GameState.screenHeight >> 1);

			switch (state)
			{
			case 2:
				mainSprites.getFrame(0).paint(g, GameState.screenWidth >> 1, GameState.screenHeight >> 1);
				break;

			case 3:
			case 9:
				mainSprites.getFrame(1).paint(g, GameState.screenWidth >> 1, GameState.screenHeight >> 1);
				break;

			case 4:
				mainSprites.getFrame(4).paint(g, GameState.screenWidth >> 1, GameState.screenHeight >> 1);
				break;

			case 5:
				mainSprites.getFrame(GameState.musicEnabled ? 6 : 5).paint(g, GameState.screenWidth >> 1, GameState.screenHeight >> 1);
				break;

			case 6:
			case 10:
				mainSprites.getFrame(3).paint(g, GameState.screenWidth >> 1, GameState.screenHeight >> 1);
				break;

			case 7:
			case 11:
				mainSprites.getFrame(2).paint(g, GameState.screenWidth >> 1, GameState.screenHeight >> 1);
				break;

			case 8:
			case 12:
				mainSprites.getFrame(7).paint(g, GameState.screenWidth >> 1, GameState.screenHeight >> 1);
				break;
			}

			// Drawn with its bottom-right corner at the screen corner.
			g.drawImage(recordIcon, GameState.screenWidth, GameState.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);

			paintLeaves(g);
			break;

		case 9:
			uiSprites.getFrame(3).paint(g, GameState.screenWidth >> 1, GameState.screenHeight >> 1);

			// Rectangles from index 6 on are the slot backgrounds; the one under cursor gets the
			// lighter fill.
			for (int i = 0; i < GameState.slotCount; i++)
			{
				if (i == cursor)
				{
					g.setColor(202, 130, 93);
					g.fillRect(slots[(i + 6)].x, slots[(i + 6)].y, slots[(i + 6)].w, slots[(i + 6)].h);
				}
				else
				{
					g.setColor(158, 59, 31);
					g.fillRect(slots[(i + 6)].x, slots[(i + 6)].y, slots[(i + 6)].w, slots[(i + 6)].h);
				}
			}

			g.setColor(0);
			for (int i = 0; i < GameState.slotUsed.length; i++)
			{
				if (GameState.slotUsed[i])
				{
					// For slot i, rectangles 2i and 2i+1 hold its two text rows; a cleared slot
					// shows a single label, an empty one frame 4 in the second row.
					if (GameState.slotClearMarks[i] != -1)
					{
						g.drawString("通关存档", centerOf(slots[(i << 1)])[0], centerOf(slots[(i << 1)])[1], Graphics.TOP | Graphics.HCENTER);
					}
					else
					{
						g.setColor(0);
						g.drawString("拥有鬼魅" + GameState.slotCreatureCounts[i] + "只", centerOf(slots[(i << 1)])[0], slots[(i << 1)].y, Graphics.TOP | Graphics.HCENTER);

						g.drawString(GameState.slotLabels[i], centerOf(slots[((i << 1) + 1)])[0], slots[((i << 1) + 1)].y, Graphics.TOP | Graphics.HCENTER);
					}

				}
				else
				{
					uiSprites.getFrame(4).paint(g, centerOf(slots[((i << 1) + 1)])[0], slots[((i << 1) + 1)].y);
				}
			}

			break;

		case 10:
			paintHelp(g);
			break;

		case 11:
			paintAbout(g);
			break;

		case 12:
			g.setColor(0);
			g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
			g.setColor(158, 59, 31);
			// Background four button heights tall behind the dialog frame.
			g.fillRect(buttons[0].x, buttons[0].y, buttons[0].w, buttons[0].h << 2);

			uiSprites.getFrame(27).paint(g, GameState.screenWidth >> 1, GameState.screenHeight >> 1);

			g.drawString("退出游戏", buttons[1].x + buttons[1].w / 2, buttons[1].y + buttons[1].h / 2, Graphics.TOP | Graphics.HCENTER);
			break;

		case 13:
			g.setColor(0);
			g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
			g.setColor(0xFFFFFF);
			TextDraw.draw(g, "游戏结束！", GameState.screenWidth >> 1, GameState.screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);

			TextDraw.draw(g, "返回菜单", 0, GameState.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			TextDraw.draw(g, "退出游戏", GameState.screenWidth, GameState.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;

		case 14:
			g.setColor(0);
			g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
			g.setColor(0xFFFFFF);

			g.drawString("是否开启音乐？", GameState.screenWidth >> 1, GameState.screenHeight >> 1, Graphics.BASELINE | Graphics.HCENTER);

			g.drawString("是", 0, GameState.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("否", GameState.screenWidth, GameState.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;

		case 16:
			g.setColor(0);
			g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
			g.setColor(0xFFFFFF);
			TextDraw.draw(g, "游戏结束", GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);

			TextDraw.draw(g, "返回菜单", 0, GameState.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			TextDraw.draw(g, "退出游戏", GameState.screenWidth, GameState.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;

		case 17:
			g.setColor(0);
			g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
			g.setColor(158, 59, 31);
			g.fillRect(buttons[0].x, buttons[0].y, buttons[0].w, buttons[0].h << 2);

			uiSprites.getFrame(27).paint(g, GameState.screenWidth >> 1, GameState.screenHeight >> 1);

			g.drawString("进行联网操作将", centerOf(buttons[0])[0], centerOf(buttons[0])[1], Graphics.TOP | Graphics.HCENTER);

			g.drawString("自动关闭游戏程序，", centerOf(buttons[1])[0], centerOf(buttons[1])[1], Graphics.TOP | Graphics.HCENTER);

			g.drawString("是否继续?", centerOf(buttons[2])[0], centerOf(buttons[2])[1], Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Integer centre of a rectangle: x 10, w 41 gives 10 + 20 = 30.
	 */
	private static int[] centerOf(Rect rect)
	{
		int[] result = new int[2];

		result[0] = (rect.x + rect.w / 2);

		result[1] = (rect.y + rect.h / 2);

		return result;
	}

	/**
	 * Moves the about text up by scrollSpeed on every call, so scroll speed is per painted frame.
	 */
	private void paintAbout(Graphics g)
	{
		uiSprites.getFrame(23).paint(g, GameState.screenWidth >> 1, GameState.screenHeight >> 1);

		g.setFont(GameState.font);
		g.setColor(158, 59, 31);

		scrollY -= scrollSpeed;

		// restart from the bottom once all lines have scrolled off the top
		if (scrollY < -GameState.lineHeight * aboutLines.length)
		{
			scrollY = GameState.screenHeight;
		}

		g.setColor(0);

		g.drawString("关于", GameState.screenWidth >> 1, 32, Graphics.TOP | Graphics.HCENTER);

		// Text stays within the band from y 50 to y 200 whatever y the loop chooses.
		g.setClip(0, 50, GameState.screenWidth, 150);

		int y = scrollY;

		for (int i = 0; i < aboutLines.length; i++)
		{
			// Lines above the top or in the last row are skipped; once a line lies below that row,
			// no later one can show, so the loop ends.
			if ((y > 0) && (y < GameState.screenHeight - GameState.lineHeight))
			{
				g.drawString(aboutLines[i], 80, y, Graphics.TOP | Graphics.LEFT);
			}
			else if (y > GameState.screenHeight - GameState.lineHeight)
			{
				break;
			}

			y += GameState.lineHeight;
		}

		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
	}

	/**
	 * Shows one page of help lines; textArea is relative to the screen centre, so half the screen
	 * size is added to its x and y.
	 */
	private void paintHelp(Graphics g)
	{
		uiSprites.getFrame(8).paint(g, GameState.screenWidth >> 1, GameState.screenHeight >> 1);

		g.setFont(GameState.font);
		g.setColor(158, 59, 31);

		g.setClip(textArea.x + (GameState.screenWidth >> 1), textArea.y + (GameState.screenHeight >> 1), textArea.w, textArea.h);

		int linesPerPage = textArea.h / GameState.lineHeight;
		for (int i = helpPage * linesPerPage; ((i < helpLines.length)

		 && (i < (helpPage + 1) * linesPerPage)); i++)
		{
			g.drawString(helpLines[i], textArea.x + (GameState.screenWidth >> 1), textArea.y +

			(GameState.screenHeight >> 1) + (i - helpPage * linesPerPage) * GameState.lineHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

	private Image					recordIcon;

	/**
	 * Twenty petal sprites, one per leaf, each with its own animation.
	 */
	private SpriteSheet[]	petals;

	/**
	 * Parallel arrays indexed by leaf: position, fall speed per frame and sideways drift per
	 * frame.
	 */
	private int[]					leafX;

	private int[]					leafY;

	private int						leafCount;

	private int						speedChangeTick;

	private int						speed;

	private int[]					driftSpeeds;

	private int[]					fallSpeeds;

	/**
	 * Starts all petals a fifth of the screen above the top at random x, with fall and drift of 1
	 * + random % 2, which is 1 or 2 for a non-negative random value.
	 */
	private void initLeaves()
	{
		leafCount = 20;
		petals = new SpriteSheet[leafCount];

		for (int i = 0; i < petals.length; i++)
		{
			petals[i] = new SpriteSheet("/Sprite_huaban");
			petals[i].play(0, -1);
		}

		leafX = new int[leafCount];
		leafY = new int[leafCount];
		fallSpeeds = new int[leafCount];
		driftSpeeds = new int[leafCount];

		for (int i = 0; i < leafX.length; i++)
		{
			leafX[i] = (StringUtil.random() % GameState.screenWidth);
			leafY[i] = (-GameState.screenHeight / 5);
			fallSpeeds[i] = (1 + StringUtil.random() % 2);
			driftSpeeds[i] = (1 + StringUtil.random() % 2);
		}
	}

	private void paintLeaves(Graphics g)
	{
		if (petals == null)
		{
			initLeaves();
		}

		for (int i = 0; i < leafCount; i++)
		{
			// The play call is repeated on every frame before drawing.
			petals[(i < petals.length ? i : 0)].play(0, -1);

			petals[(i < petals.length ? i : 0)].draw(g, leafX[i], leafY[i]);
		}

		// every 19th frame some leaves get new random speeds
		speedChangeTick = (speedChangeTick + 20) % 19;
		if (speedChangeTick == 0)
		{
			int leadIndex = StringUtil.random() % 10;
			int spacing = StringUtil.random() % 10 + 1;
			// Every spacing-th leaf from leadIndex changes: lead 3 and spacing 5 touch leaves 3,
			// 8, 13 and 18; fall becomes speed plus 0 or 1, drift between -2 and 2 with speed 2.
			for (int i = leadIndex; i < leafX.length; i += spacing)
			{
				fallSpeeds[i] = (speed + StringUtil.random() % 2);

				driftSpeeds[i] = (-(speed - StringUtil.random() % 5));
			}

		}

		for (int i = 0; i < leafX.length; i++)
		{
			leafY[i] += fallSpeeds[i];

			leafX[i] += driftSpeeds[i];

			// A leaf past the bottom restarts at the top edge at a new x with a new fall speed;
			// its drift is kept.
			if (leafY[i] > GameState.screenHeight)
			{
				leafY[i] = 0;

				leafX[i] = (StringUtil.random() % GameState.screenWidth);

				fallSpeeds[i] = (1 + StringUtil.random() % 2);

				petals[i].play(0, -1);
			}
		}
	}

	/**
	 * Drops logo, title and sprite resources and the layouts built from them; loadImages must run
	 * before the menu is painted again. Icons, pictures and textArea are kept.
	 */
	public final void release()
	{
		logoImages = null;

		titleBackground = null;

		if (mainSprites != null)
		{
			mainSprites.release();

			mainSprites = null;
		}

		if (uiSprites != null)
		{
			uiSprites.release();

			uiSprites = null;
		}

		slots = null;

		buttons = null;
	}

	public final void readState(DataInputStream dataInputStream)
	{
	}

	public final void handleEvent(Event event)
	{
	}
}
