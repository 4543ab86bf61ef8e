/*
 * Runs one play session of a three-stage riding game on a 128 by 128 canvas, as a state machine
 * over states 40 to 44. A caller sets gameStateNew, Init applies a change once, Running advances
 * one tick, and paint draws the current state; Running hands any request below 40 back to the
 * caller. In play, six scrolling layers move at per-layer speeds, up to six sprite slots are
 * filled by LoadLevel from a stage stream, and horse and rider geometry come from Constant lookup
 * tables. Levels 1 and 2 test collisions and spend lives, while level 3 matches key sequences to
 * skills against a countdown. The update and paint paths read the same speed, position and sprite
 * fields, so a change to one must stay in step with the other.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MoMoHorse 
{	
	/**
	 * Owner of the sound player, the cheat flags, the menu selection and the frame state; this
	 * class reads them and switches the sound through it.
	 */
	FrameWork frameWork;
		
	/**
	 * Lives left; the value 100 means unlimited, so it is shown as ∞, not decremented in
	 * RunningLoseLife, and earns no bonus at the finish.
	 */
	public byte byLives;
	/**
	 * Stage number. It is 0 (or the chosen stage minus one) until the first level-up screen raises
	 * it, so play runs with 1, 2 or 3.
	 */
	public byte byLevel;
    /**
     * Requested state. Init compares it with gameState and applies it. Values of 40 or more are
     * states of this class; a smaller value is a request that Running returns to the caller.
     */
    public int gameStateNew;
    /**
     * State that Running, paint and the key handlers dispatch on; -1 before the first Init.
     */
    public int gameState; 
    	
	/**
	 * Countdown of 40 ticks started by a collision. Keys are ignored while it is above zero, the
	 * lose text is drawn while it is between 1 and 19, and reaching zero chooses state 42 or 43.
	 */
	private byte byLoseLife;
	/**
	 * Ticks since reset. Its parity drives the half-pixel scroll steps and the gallop cycle,
	 * LoadLevel compares it with iStageBuf, and in level 3 the shown time is (1200 - iStageTime) /
	 * 10, so tick 345 shows 85.5.
	 */
	private int iStageTime;
    /**
     * Countdown for the transition screens; each paint method picks its phase from this value.
     */
    public int iShowTime;
	/**
	 * Ticks left for the speech bubble over the rider. LoadLevel sets it to 11 at a speed-burst
	 * marker, and a collision clears it.
	 */
	private int iTopicTime;
	private byte byTopicType;
	
	/**
	 * Scroll speed per layer in half pixels per tick. Index 0 is the nearest layer and 5 the
	 * farthest; reset gives 12, 10, 8, 6, 4, 2.
	 */
	private byte[] byLayerSpeed;
	/**
	 * Screen y of each layer's base line. The resting values are 110, 95, 86, 73, 58 and 50, and
	 * jumps move them to shift the view.
	 */
	private int[] iLayerPosY;
	/**
	 * Distance each layer has scrolled; paint takes it modulo the tile width to place repeating
	 * tiles.
	 */
	private int[] iLayerPosX;
	
	private boolean bJump;
	private boolean bShoot;
	private boolean bPause;
	/**
	 * Set when a pause begins so that the pause overlay is drawn on only one frame.
	 */
	private boolean bFresh;
	/**
	 * Shot sequence counter, run from 5 down to 0 at one step per tick; step 2 is the tick that
	 * can hit a target.
	 */
	private byte byShootStep;
	/**
	 * 0 when there is no collision; otherwise 1 for a crash into a post, 2 for the type 19 hazard,
	 * and 3 for being caught by the ring.
	 */
	private byte byCollision;
	/**
	 * Frame counter for the type 19 splash in state 2 and for the caught rider's poses in state 3.
	 */
	private byte byWave;
	/**
	 * Slot index of the sprite that caused the collision, or -1; paint uses it to draw that post
	 * knocked down.
	 */
	private int iCollisionPos;
	
	/**
	 * Rider box size, loaded from Constant tables by setMainactorState.
	 */
	private byte byMainactorWidth;
	private byte byMainactorHeight;
	private int iMainactorPosX;
	private int iMainactorPosY;
	private byte byMainactorState;
	
	/**
	 * Three hit boxes for the horse, rebuilt by setHorseRect from its position and pose.
	 */
	private int[] iHorseRectX;
	private int[] iHorseRectY;
	private byte[] byHorseRectW;
	private byte[] byHorseRectH;
		
	private int iHorsePosX;
	private int iHorsePosY;
	private byte byHorseWidth;
	private byte byHorseHeight;
	private byte byHorseState;
	
	/**
	 * Jump power: 16 (24 for the long flips) at takeoff and minus 4 per tick; half of it moves the
	 * actor's y each tick.
	 */
	private byte byMainactorJumpPower;
	private byte byHorseJumpPower;
	
	/**
	 * Parallel arrays for six sprite slots. Type -1 marks a free slot, the layer index chooses
	 * which speed moves the sprite, and the rect fields are kept only for types 16 to 19.
	 */
	private int[] iSpritePos;
	private byte[] bySpriteType;
	private byte[] bySpriteLayer;
	private int[] iSpriteRectX;
	private int[] iSpriteRectY;
	private byte[] bySpriteRectW;
	private byte[] bySpriteRectH;
		
	/**
	 * Eight key sequences, one per basic skill, each ending in -1; bySkillState holds how far each
	 * sequence has been matched.
	 */
	private byte[][] bySkillTable;
	private byte[] bySkillState;
	/**
	 * Skill being played (-1 when none); iSkillNew is the one queued after it and iSkillStep its
	 * remaining ticks.
	 */
	private int iSkill;
	private int iSkillNew;
	private int iSkillStep;
	/**
	 * Ticks left before partial key sequences are cleared; each key press in level 3 sets it to 4.
	 */
	private byte byPressed;
	
	/**
	 * Tick at which LoadLevel next reads the stage stream; in level 3 it is fixed at 1200, the end
	 * of the time limit.
	 */
	private int iStageBuf;
	/**
	 * Set once an end post (type 1 or below) is spawned; it stops spawning and starts the run-out
	 * to the finish.
	 */
	private boolean bStageEnd;	
	
	/**
	 * Stage streams for levels 1 and 2, indexed by byLevel - 1; level 3 reads no stream.
	 */
	Resource[] stage;
 	
    // Constructor
	public MoMoHorse(FrameWork frameWork)
	{		
		this.frameWork = frameWork;
		
		// The score is a static shared with the framework, so it is cleared here once per session
		// and not by reset.
		FrameWork.iScore = 0;
		
		if (frameWork.bCheat[0])	// 关卡选择
		{
			// One is taken away because the first level-up screen raises byLevel before play, so a
			// selection of 2 starts at level 2.
			this.byLevel = (byte)(frameWork.bySelectMenu - 1);
		}
		else
		{
			this.byLevel = 0;
		}
		if (frameWork.bCheat[1])	// 无限生命
		{
			this.byLives = 100;
		}
		else // 默认两条生命
		{
			this.byLives = 2;
		}		
				
		// Starting at -1 keeps gameState unequal to the requested 41, so the first Init always
		// runs the level-up setup.
		this.gameState = -1;
		this.gameStateNew = 41;
		
		this.byLayerSpeed = new byte[6];
		this.iLayerPosY = new int[6];
		this.iLayerPosX = new int[6];
				
		this.stage = new Resource[2];
		this.stage[0] = new Resource(0);
		this.stage[1] = new Resource(1);
		
		this.iHorseRectX = new int[3];
		this.iHorseRectY = new int[3];
		this.byHorseRectW = new byte[3];
		this.byHorseRectH = new byte[3];
				
		this.iSpritePos = new int[6];
		this.bySpriteType = new byte[6];
		this.bySpriteLayer = new byte[6];
		this.iSpriteRectX = new int[6];
		this.iSpriteRectY = new int[6];
		this.bySpriteRectW = new byte[6];
		this.bySpriteRectH = new byte[6];
		
		this.bySkillTable = new byte[8][5];
		this.bySkillState = new byte[8];
		
		// Must follow the allocation of bySkillTable and bySkillState, which it fills.
		setSkillTable();
	}			
		
	public void Init()
	{
		 // Returns at once when no change is pending, so Init can be called every tick and each
		 // setup runs only once per change.
		 if (gameStateNew == gameState) 
		 {
            return;
         }
         FrameWork.iClock = 0;
         switch (gameStateNew) 
         {
            case 40:
               {
                  // Starts the music only if it is not already playing, so a return from a pause
                  // or a menu does not restart it.
                  if (frameWork.bSound && !frameWork.bSoundRunning && FrameWork.bGameRunning)
                  {
					  frameWork.sound_background.setGain(240);
					  frameWork.sound_background.play(0);
					  frameWork.bSoundRunning = true;
			
                  }
                  break;
               }
            case 41:
               {
				  // 45 ticks when a session is under way and 31 at the first start. PaintLevelUp
				  // shows the praise banner only above 39, so the first start skips it.
				  if (!FrameWork.bGameRunning)
				  {
					  iShowTime = 16 + 15;	
				  }
				  else
				  {
					  iShowTime = 16 + 29;
				  }
				  if (frameWork.bSound)
				  {
					  frameWork.sound_background.stop();
				  }
				  frameWork.bSoundRunning = false;
                  break;
               }
            case 42:
               {
				  iShowTime = 16;
				  if (frameWork.bSound)
				  {
					  frameWork.sound_background.stop();
				  }
				  frameWork.bSoundRunning = false;
                  break;
               }
            case 43:
               {
                  iShowTime = 16;
				  if (frameWork.bSound)
				  {
					  frameWork.sound_background.stop();
				  }
				  frameWork.bSoundRunning = false;
                  break;
               }
            case 44:
            	{
            		// 121 ticks: PaintGameFinished shows the results at 120 and the closing card
            		// at 60.
            		iShowTime = 41 + 80;
				    if (frameWork.bSound)
				    {
					    frameWork.sound_background.stop();
				    }
				    frameWork.bSoundRunning = false;
            		break;
            	}
            default:
               {
                  break;
               }
         }
         gameState = gameStateNew;            
	}
	
	public int Running()
	{
		int iScreenID = -1;
		
		switch (gameState)
		{
			case 40:
			{
				iScreenID = RunningInGame();
				break;
			}
			case 41:
			{
				// The level-up state only counts down here; at 0 it waits for key code 10 in
				// keyPressed.
				if (iShowTime > 0)
				iShowTime--;
				iScreenID = -1;
				break;
			}
			case 42:
			{
				iScreenID = RunningLoseLife();
				break;
			}
			case 43:
			{
				iScreenID = RunningGameOver();
				break;
			}
			case 44:
			{
				iScreenID = RunningGameFinished();
				break;
			}				
			default:
			{
				break;
			}
		}		
		// A request below 40 is returned exactly once, and gameStateNew is left at 40 so play
		// resumes in state 40 if the caller returns.
		if (gameStateNew < 40)
		{
			iScreenID = gameStateNew;
		 	gameStateNew = 40;
		}
		return iScreenID;		
	}
	
	public void paint(Graphics g, DirectGraphics d2d)
	{
		switch (gameState)
		{
			case 40:
			{
				PaintInGame(g, d2d);
				break;
			}
			case 41:
			{
				PaintLevelUp(g, d2d);
				break;
			}
			case 42:
			{
				PaintLoseLife(g, d2d);
				break;
			}
			case 43:
			{
				PaintGameOver(g, d2d);
				break;
			}
			case 44:
			{
				PaintGameFinished(g, d2d);
				break;
			}			
			default:
			{
				break;
			}			
		}
	}	

	public void keyPressed()
	{
		switch (gameState)
		{
			case 40:
			{				
				OnKeyPressedInGame();
				break;
			}
			case 41:
			{
				// Input is taken only after the countdown ends, once the instruction panel is on
				// screen.
				if (iShowTime == 0)
				{
					if (FrameWork.iKeyPressed == 10)
				    {
				        gameStateNew = 40;
				    }
				}
				break;
			}			
			default:
			{
				break;
			}
		}
	}
	
	public void keyReleased()
	{
		switch (gameState)
		{
			case 40:
			{				
				OnKeyReleasedInGame();
				break;
			}			
			default:
			{
				break;
			}
		}
	}
	
	private int RunningInGame()
	{
		// While paused nothing moves; only the shared clock keeps counting down and wraps to 2520
		// at zero.
		if (bPause)
		{
			// 暂停
			if (FrameWork.iClock > 0)
			FrameWork.iClock--;
			else
			FrameWork.iClock = 1440 + 1080;
			return -1;
		}		
		if (byLoseLife > 0)
		{
			// 失败暂停
			byLoseLife--;
			// The game keeps running during the 40-tick countdown and stops only on its last tick,
			// so the crash keeps playing out on screen.
			if (byLoseLife == 0)
			{
				if (byLives > 0)
				gameStateNew = 42;
				else
				gameStateNew = 43;
				
				return -1;
			}
		}
		// Resumes the music when the player's state is not 0, such as after a pause or a menu.
		if (frameWork.bSound && frameWork.bSoundRunning && frameWork.sound_background.getState() != 0) 
		{
			frameWork.sound_background.resume();
		}
			
		iStageTime++;
		if (iTopicTime > 0)
		iTopicTime--;
		else
		byTopicType = -1;
		
		// 各层移动
		for (int i = 0; i < 6; i++)
		{
			// Normal speed moves speed / 2 pixels, plus one on odd ticks when the speed is odd, so
			// 5 averages 2.5 px. After a collision it is about a quarter: speed 10 gives 2 px plus
			// 1 on odd ticks, because 10 >> 1 is odd.
			if(byCollision == 0)
			{
				iLayerPosX[i] = iLayerPosX[i] + (byLayerSpeed[i] >> 1);
				if (byLayerSpeed[i] % 2 == 1 && iStageTime % 2 == 1)
				iLayerPosX[i]++;
			}
			else
			{
				// 碰撞后减速处理
				iLayerPosX[i] = iLayerPosX[i] + (byLayerSpeed[i] >> 2);
				if (((byLayerSpeed[i] >> 1) % 2 == 1) && (iStageTime % 2 == 1))
				iLayerPosX[i]++;
			}
		}	
		if (!bStageEnd)
		LoadLevel(byLevel);		
				
		for (int i = 0; i < 6; i++)
		{
			if (bySpriteType[i] >= 0)
			{
				int iLastPos = iSpritePos[i];
				// A sprite moves left at the speed of its own layer, using the same half-pixel
				// rule as the scenery, so it stays fixed to that layer.
				iSpritePos[i] = iSpritePos[i] - (byLayerSpeed[bySpriteLayer[i]] >> 1);
				if (byLayerSpeed[bySpriteLayer[i]] % 2 == 1 && iStageTime % 2 == 1)
				iSpritePos[i]--;
				setSpriteRect(i);
				// Points are scored once, on the single tick a sprite's x crosses the rider's x,
				// whatever layer it rides. Types 0 and 1, the posts, give nothing.
				if (iSpritePos[i] < iMainactorPosX && iLastPos >= iMainactorPosX)
				{
					if (bySpriteType[i] > 1)
					FrameWork.iScore += 20;
				}
				// Types 34 and 35 step on once per tick up to 36, so a hit target runs through its
				// frames and then stays at 36.
				if (bySpriteType[i] >= 34 && bySpriteType[i] < 36)
				{
					bySpriteType[i]++;
				}
				// A sprite is freed 48 px past the left edge so LoadLevel can reuse the slot; the
				// collision index is cleared with it so paint does not use a stale slot.
				if (iSpritePos[i] < -48)
				{
					if (iCollisionPos == i)
					iCollisionPos = -1;
					bySpriteType[i] = -1;
					iSpritePos[i] = -1;
					bySpriteLayer[i] = -1;
					iSpriteRectX[i] = -1;
					iSpriteRectY[i] = -1;
					bySpriteRectW[i] = -1;
					bySpriteRectH[i] = -1;
				}
			}
		}
		
		// The end-of-stage run-out fixes the layer speeds at half the reset values. Stage
		// completion is checked against the end post, not the timer. A jump under way when the
		// end post comes runs on to its landing.
		if (bStageEnd)
		{
			// StageEnd Effect
			if (bJump)
			{
				if (byLevel == 1)
				JumpLevel_1();
				else if (byLevel == 2)
				JumpLevel_2();
			}
			// These are written every tick of the run-out, so a jump landing, which subtracts its
			// takeoff boost, cannot leave the speeds lowered.
			byLayerSpeed[0] = 6;
			byLayerSpeed[1] = 5;
			byLayerSpeed[2] = 4;
			byLayerSpeed[3] = 3;
			byLayerSpeed[4] = 2;
			byLayerSpeed[5] = 1;
			// Rider poses 2 and 3 are the level 2 jump, which sets its own y; any other pose is
			// snapped back onto the horse.
			if (byMainactorState != 2 && byMainactorState != 3)
			setMainactorPos();
			// Every second tick the gallop pose cycles 1, 2, 3, 1 by (state % 3) + 1, starting
			// from 0 at rest; airborne poses 4 and above are left alone.
			if (byHorseState < 4 && iStageTime % 2 == 0)
			{
				changeHorseState((byHorseState % 3) + 1);
			}
			for (int i = 0; i < 6; i++)
			{
				// Only the first type 1 slot is checked, and the loop stops there. The stage ends
				// once that post passes x 64, where the horse's front edge is anchored.
				if (bySpriteType[i] == 1)
				{
					if (iSpritePos[i] < 64)
					{
						changeHorseState(0);
						setMainactorPos();
						// Levels 1 and 2 go to the level-up screen for the next stage; level 3 is
						// the last and goes to the finish.
						if (byLevel < 3)
						{
							gameStateNew = 41;
						}
						else
						{
							gameStateNew = 44;
						}
					}
					break;
				}
			}
		}
		else
		{
			if (bShoot)
			{
				// One step per tick: steps 5 and 4 set the draw poses, 2 checks for hits, and 0
				// restores pose 1 and ends the shot; paint draws the effect for steps 4, 3 and 2.
				if (byShootStep == 5)
				{
					setMainactorState(4);
					byShootStep = 4;
				}
				else if (byShootStep == 4)
				{
					setMainactorState(5);
					byShootStep = 3;
				}
				else if (byShootStep == 3)
				{
					byShootStep = 2;
				}
				else if (byShootStep == 2)
				{
					byShootStep = 1;
					for (int i = 0; i < 6; i++)
					{
						if (bySpriteType[i] == 33)
						{
							// A target counts as hit when it lies 18 to 34 px right of the rider's
							// x; it turns into frame 34 and gives 20 points, on top of the 20 it
							// gives when it passes the rider.
							if (iSpritePos[i] <= iMainactorPosX + 34 && iSpritePos[i] >= iMainactorPosX + 18)
							{
								bySpriteType[i] = 34;
								FrameWork.iScore += 20;
							}
						}
					}
				}
				else if (byShootStep == 1)
				{
					setMainactorState(4);
					byShootStep = 0;
				}
				else if (byShootStep == 0)
				{
					setMainactorState(1);
					bShoot = false;
				}
			}
			// Level 1 jumps the horse and level 2 jumps only the rider; level 3 never sets bJump
			// because key 7 is blocked there.
			if (bJump)
			{
				if (byLevel == 1)
				JumpLevel_1();
				else if (byLevel == 2)
				JumpLevel_2();
			}
			
			// Level 3 has no obstacles to hit, so only the gallop cycle runs.
			if (byLevel < 3)
			Collision();
			else
			{
				if (byHorseState < 4 && iStageTime % 2 == 0)
				{
					changeHorseState((byHorseState % 3) + 1);
				}
			}
		}
		
		// Skills are checked on every level 3 tick, also during the run-out. The rider stays on
		// the horse except in poses 19 to 23, where RunSkills sets y for a flip.
		if (byLevel == 3)
		{
			CheckSkills();
			if (byMainactorState < 19 || byMainactorState > 23)
			setMainactorPos();
		}
			
		return -1;
	}
		
	private void JumpLevel_1()
	{
		// Running poses go to takeoff pose 7 for one tick; the next tick sets pose 4 with power
		// 16.
		if (byHorseState < 4)
		{
			changeHorseState(7);			
		}
		else if (byHorseState == 7)
		{
			changeHorseState(4);
			byHorseJumpPower = 16;
		}
		else if (byHorseState == 4) // 上升段
		{
			// Power falls 16 to 12 to 8 over the rise. At 12 the horse rises 6 px while the layers
			// shift down by 7, 6, 5, 3 and 1, nearest most, which gives the view its depth; at 8
			// the pose changes to 5.
			byHorseJumpPower -= 4;
			iHorsePosY = iHorsePosY - ((byHorseJumpPower >> 1));
			iLayerPosY[0] += (byHorseJumpPower >> 1) + (byHorseJumpPower >> 3);
			iLayerPosY[1] += (byHorseJumpPower >> 1);
			iLayerPosY[2] += (byHorseJumpPower >> 1) - (byHorseJumpPower >> 3);
			iLayerPosY[3] += (byHorseJumpPower >> 2);
			iLayerPosY[4] += (byHorseJumpPower >> 3);			
			for (int i = 0; i < 6; i++)
			{
				if (bySpriteType[i] >= 0)
				{
					setSpriteRect(i);					
				}
			}
			if (byHorseJumpPower <= 8)
			{
				setHorseState(5);					
				// Pose changes alter the horse's width, so its x is set again to keep the front
				// edge on x 64.
				iHorsePosX = 64 - byHorseWidth;
			}			
			setHorseRect();
		}
		else if (byHorseState == 5) // 中间(腾空)
		{
			// In the hang pose the power goes 4, 0, -4, so the horse reaches its top here and
			// turns to the fall pose at -4.
			byHorseJumpPower -= 4;
			iHorsePosY = iHorsePosY - ((byHorseJumpPower >> 1));
			iLayerPosY[0] += (byHorseJumpPower >> 1) + (byHorseJumpPower >> 3);
			iLayerPosY[1] += (byHorseJumpPower >> 1);
			iLayerPosY[2] += (byHorseJumpPower >> 1) - (byHorseJumpPower >> 3);
			iLayerPosY[3] += (byHorseJumpPower >> 2);
			iLayerPosY[4] += (byHorseJumpPower >> 3);			
			for (int i = 0; i < 6; i++)
			{
				if (bySpriteType[i] >= 0)
				{
					setSpriteRect(i);					
				}
			}
			if (byHorseJumpPower <= -4)
			{
				setHorseState(6);					
				iHorsePosX = 64 - byHorseWidth;
			}
			setHorseRect();
		}
		else if (byHorseState == 6) // 下降段
		{
			byHorseJumpPower -= 4;
			iHorsePosY = iHorsePosY - ((byHorseJumpPower >> 1));
			// Arithmetic shifts round negative values down (for example -4 >> 3 is -1), so the
			// fall does not undo the rise exactly; the clamps stop each layer at its resting y.
			iLayerPosY[0] = Math.max(iLayerPosY[0] + (byHorseJumpPower >> 1) + (byHorseJumpPower >> 3), 110);
			iLayerPosY[1] = Math.max(iLayerPosY[1] + (byHorseJumpPower >> 1), 95);
			iLayerPosY[2] = Math.max(iLayerPosY[2] + (byHorseJumpPower >> 1) - (byHorseJumpPower >> 3), 86);
			iLayerPosY[3] = Math.max(iLayerPosY[3] + (byHorseJumpPower >> 2), 73);
			iLayerPosY[4] = Math.max(iLayerPosY[4] + (byHorseJumpPower >> 3), 58);			
			for (int i = 0; i < 6; i++)
			{
				if (bySpriteType[i] >= 0)
				{
					setSpriteRect(i);
				}
			}			
			// After two fall ticks (power -8, then -12) the horse takes landing pose 8 for one
			// tick.
			if (byHorseJumpPower <= -12)
			{
				changeHorseState(8);
			}
			else
			{			
				setHorseRect();
			}
		}
		else if (byHorseState == 8) // 落地
		{
			changeHorseState(1);			
			// Resting values are restored outright to clear any rounding left by the shifts.
			iLayerPosY[0] = 110;
			iLayerPosY[1] = 95;
			iLayerPosY[2] = 86;
			iLayerPosY[3] = 73;
			iLayerPosY[4] = 58;
			for (int i = 0; i < 6; i++)
			{
				if (bySpriteType[i] >= 0)
				{
					setSpriteRect(i);
				}
			}
			
			bJump = false;
			
			// 恢复起跳前的速度
			byLayerSpeed[0] -= 5;
			byLayerSpeed[1] -= 4;
			byLayerSpeed[2] -= 3;
		}
	}
	
	private void JumpLevel_2()
	{
		// Any riding pose below 2 starts the jump with power 16; the horse keeps galloping
		// beneath.
		if (byMainactorState < 2)
		{
			setMainactorState(2);				
			byMainactorJumpPower = 16;
		}
		else if (byMainactorState == 2) // 上升段
		{
			byMainactorJumpPower -= 4;
			// The rider rises by power / 2 and the layers shift as in the horse jump. The horse is
			// then set on the moved ground line by the same rule as changeHorseState.
			iMainactorPosY = iMainactorPosY - ((byMainactorJumpPower >> 1));
			iLayerPosY[0] += (byMainactorJumpPower >> 1) + (byMainactorJumpPower >> 3);
			iLayerPosY[1] += (byMainactorJumpPower >> 1);
			iLayerPosY[2] += (byMainactorJumpPower >> 1) - (byMainactorJumpPower >> 3);
			iLayerPosY[3] += (byMainactorJumpPower >> 2);
			iLayerPosY[4] += (byMainactorJumpPower >> 3);	
			iHorsePosY = iLayerPosY[1] - byHorseHeight;
			if (byHorseState == 2 || byHorseState == 1)
			{
				iHorsePosY = iHorsePosY - 2;
			}
			for (int i = 0; i < 6; i++)
			{
				if (bySpriteType[i] >= 0)
				{
					setSpriteRect(i);					
				}
			}
			// Power goes 12, 8, 4, 0 on the way up, so the rider turns to the fall pose after four
			// ticks.
			if (byMainactorJumpPower <= 0)
			{				
				setMainactorState(3);
			}
		}		
		else if (byMainactorState == 3) // 下降段
		{
			byMainactorJumpPower -= 4;
			iMainactorPosY = iMainactorPosY - ((byMainactorJumpPower >> 1));
			iLayerPosY[0] = Math.max(iLayerPosY[0] + (byMainactorJumpPower >> 1) + (byMainactorJumpPower >> 3), 110);
			iLayerPosY[1] = Math.max(iLayerPosY[1] + (byMainactorJumpPower >> 1), 95);
			iLayerPosY[2] = Math.max(iLayerPosY[2] + (byMainactorJumpPower >> 1) - (byMainactorJumpPower >> 3), 86);
			iLayerPosY[3] = Math.max(iLayerPosY[3] + (byMainactorJumpPower >> 2), 73);
			iLayerPosY[4] = Math.max(iLayerPosY[4] + (byMainactorJumpPower >> 3), 58);	
			iHorsePosY = iLayerPosY[1] - byHorseHeight;
			if (byHorseState == 2 || byHorseState == 1)
			{
				iHorsePosY = iHorsePosY - 2;
			}
			for (int i = 0; i < 6; i++)
			{
				if (bySpriteType[i] >= 0)
				{
					setSpriteRect(i);					
				}
			}
			// The fall lasts three ticks (power -4, -8, -12); then the view, the rider and the
			// speeds go back to their values before the jump.
			if (byMainactorJumpPower <= -12)
			{				
				setMainactorState(1);
				iLayerPosY[0] = 110;
				iLayerPosY[1] = 95;
				iLayerPosY[2] = 86;
				iLayerPosY[3] = 73;
				iLayerPosY[4] = 58;
				setMainactorPos();
				bJump = false;
				// 恢复起跳前的速度
				byLayerSpeed[0] -= 5;
				byLayerSpeed[1] -= 4;
				byLayerSpeed[2] -= 3;
			}
		}
	}
	
	private void CheckSkills()
	{
		// With no key press for 4 ticks every partial sequence is cleared, so the keys of one
		// skill must follow each other quickly.
		if (byPressed == 0)
		{
			for (int i = 0; i < 8; i++)
			{
				bySkillState[i] = 0;
			}
		}
		else
		{
			byPressed--;
		}
		if (iSkill == -1 && iSkillNew == -1)
		return;
		// When nothing is playing, the queued skill starts with its full tick count from
		// SKILL_STEP.
		if (iSkill == -1)
		{
			iSkill = iSkillNew;
			iSkillNew = -1;
			iSkillStep = Constant.SKILL_STEP[iSkill];			
		}
		if (iSkill > -1)
		{
			RunSkills();
			// When the count reaches 0 a queued skill, such as a combo, follows at once; with none
			// queued the rider goes back to rest pose 13.
			iSkillStep--;
			if (iSkillStep == 0)
			{
				iSkill = iSkillNew;
				if (iSkill > -1)
			    iSkillStep = Constant.SKILL_STEP[iSkill];
				else
				setMainactorState(13);
				iSkillNew = -1;
			}
		}
	}
	
	private void RunSkills()
	{
		switch (iSkill)
		{
			case 0:	// 单腿平衡
			{				
				setMainactorState(28);
				break;
			}
			case 1:	// 倒立平衡
			{
				// The handstand shows pose 14 on its first and last ticks and pose 15 in between.
				if (iSkillStep == Constant.SKILL_STEP[1] || iSkillStep == 1)
				{
					setMainactorState(14);
				}
				else
				{
					setMainactorState(15);
				}
				break;
			}
			case 2:	// 前空翻360度
			case 3:	// 后空翻360度
			case 5:	// 前空翻720度
			case 6:	// 后空翻720度
			{
				// First tick: pose 18 and takeoff power, 16 for the single flips and 24 for the
				// double flips, which rise higher.
				if (iSkillStep == Constant.SKILL_STEP[iSkill])
				{
					setMainactorState(18);
					if (iSkill == 2 || iSkill == 3)	// 360度
					{
						byMainactorJumpPower = 16;
					}
					else	// 720度
					{
						byMainactorJumpPower = 24;
					}
				}
				else if (iSkillStep == Constant.SKILL_STEP[iSkill] - 1 || iSkillStep == 2)
				{
					setMainactorState(19);					
					byMainactorJumpPower -= 4;
					iMainactorPosY = iMainactorPosY - ((byMainactorJumpPower >> 1));
					iLayerPosY[0] += (byMainactorJumpPower >> 1) + (byMainactorJumpPower >> 3);
					iLayerPosY[1] += (byMainactorJumpPower >> 1);
					iLayerPosY[2] += (byMainactorJumpPower >> 1) - (byMainactorJumpPower >> 3);
					iLayerPosY[3] += (byMainactorJumpPower >> 2);
					iLayerPosY[4] += (byMainactorJumpPower >> 3);	
					iHorsePosY = iLayerPosY[1] - byHorseHeight;
					if (byHorseState == 2 || byHorseState == 1)
					{
						iHorsePosY = iHorsePosY - 2;
					}
				}
				else if (iSkillStep > 2 && iSkillStep < Constant.SKILL_STEP[iSkill] - 1)
				{
					if (iSkill == 2 || iSkill == 5)	// 前空翻360度, 前空翻720度
					{
						// The forward flips count the pose down from 23 to 20 and the backward
						// flips count up from 20 to 23, one pose per tick: (step + 1) % 4 cycles 0
						// to 3.
						setMainactorState(23 - ((iSkillStep + 1) % 4));	// 23 ---> 20
					}
					else
					{
						// With iSkillStep 6, 5, 4 and 3 on successive ticks, a forward flip shows
						// poses 20, 21, 22, 23 and a backward flip 23, 22, 21, 20.
						setMainactorState(20 + ((iSkillStep + 1) % 4));	// 20 ---> 23
					}
					byMainactorJumpPower -= 4;
					iMainactorPosY = iMainactorPosY - ((byMainactorJumpPower >> 1));
					iLayerPosY[0] += (byMainactorJumpPower >> 1) + (byMainactorJumpPower >> 3);
					iLayerPosY[1] += (byMainactorJumpPower >> 1);
					iLayerPosY[2] += (byMainactorJumpPower >> 1) - (byMainactorJumpPower >> 3);
					iLayerPosY[3] += (byMainactorJumpPower >> 2);
					iLayerPosY[4] += (byMainactorJumpPower >> 3);	
					iHorsePosY = iLayerPosY[1] - byHorseHeight;
					if (byHorseState == 2 || byHorseState == 1)
					{
						iHorsePosY = iHorsePosY - 2;
					}
				}
				else if (iSkillStep == 1)
				{					
					setMainactorState(18);
					iLayerPosY[0] = 110;
					iLayerPosY[1] = 95;
					iLayerPosY[2] = 86;
					iLayerPosY[3] = 73;
					iLayerPosY[4] = 58;
					iHorsePosY = iLayerPosY[1] - byHorseHeight;
					if (byHorseState == 2 || byHorseState == 1)
					{
						iHorsePosY = iHorsePosY - 2;
					}
				}				
				break;
			}
			case 4:	// 旋转360度
			case 7:	// 旋转720度
			{
				// Each pose lasts two ticks: steps 8 and 7 give 34, steps 6 and 5 give 33, steps 4
				// and 3 give 32, and steps 2 and 1 give 31, which is shown as rest pose 13. The
				// offset stays 0 or more for every step of 1 or more.
				setMainactorState(31 + ((((iSkillStep - 1) >> 1) % 4)));	// 31 ---> 34
				if (byMainactorState == 31)
				{
					setMainactorState(13);
				}				
				break;
			}
			case 8:
			case 12:
			{
				// The combo from skill 0 into a single flip holds each pose for two ticks,
				// stepping down from step 12: 17, 16, 13, 28, 17, 16.
				if (iSkillStep > 10)
				setMainactorState(17);
				else if (iSkillStep > 8)
				setMainactorState(16);
				else if (iSkillStep > 6)
				setMainactorState(13);
				else if (iSkillStep > 4)
				setMainactorState(28);
				else if (iSkillStep > 2)
				setMainactorState(17);
				else
				setMainactorState(16);
				break;
			}
			case 9:
			case 13:
			{
				// The combo into a backward flip holds 13, 16, 17, 28 for two ticks each, twice,
				// counting down from step 16.
				if (iSkillStep > 14)
				setMainactorState(13);
				else if (iSkillStep > 12)
				setMainactorState(16);
				else if (iSkillStep > 10)
				setMainactorState(17);
				else if (iSkillStep > 8)
				setMainactorState(28);
				else if (iSkillStep > 6)
				setMainactorState(13);
				else if (iSkillStep > 4)
				setMainactorState(16);
				else if (iSkillStep > 2)
				setMainactorState(17);
				else
				setMainactorState(28);	//13 ---> 16 ---> 17 ---> 28
				break;
			}
			case 10:
			{
				// Each pose holds for two ticks: step 1 and 2 give 28, steps 3 and 4 give 29,
				// steps 5 and 6 give 30, steps 7 and 8 give 31, and step 9 wraps to 28.
				setMainactorState(28 + ((((iSkillStep + 1) >> 1) - 1) % 4));
				break;
			}
			case 11:
			case 14:
			{
				if (iSkillStep <= 2)
				{
					setMainactorState(15);
				}
				else
				{
					// Steps 3 and 4 give 24, steps 5 and 6 give 25, and so on in pairs up to 27;
					// the last two ticks hold pose 15.
					setMainactorState(24 + ((((iSkillStep - 1) >> 1) - 1) % 4));	// 24 ---> 27
				}
				break;
			}
		}
	}
	
	private void Collision()
	{
		if (byCollision == 0)
		{
			// Free running: the gallop cycle turns and the rider follows the horse unless the
			// rider is in jump pose 2 or 3.
			if (byHorseState < 4 && iStageTime % 2 == 0)
			{
				changeHorseState((byHorseState % 3) + 1);
			}
			if (byMainactorState != 2 && byMainactorState != 3)
			{
				setMainactorPos();
			}
			for (int i = 0; i < 6; i++)
			{
				if (bySpriteType[i] > 15 && bySpriteType[i] < 20)
				{
					// Test horse's collision
					for (int j = 0; j < 3; j++)
					{
						// Every horse box is tested against posts and hazards (types 16 to 19).
						// The inner break leaves only the box loop, and the check at the end of
						// the sprite loop stops the scan.
						if (CollisionTest(iHorseRectX[j], iHorseRectY[j], byHorseRectW[j], byHorseRectH[j],
											iSpriteRectX[i], iSpriteRectY[i], bySpriteRectW[i], bySpriteRectH[i]))
						{
							iCollisionPos = i;
							if (bySpriteType[i] < 19)
							{
								// Lose Life
								byCollision = 1;
								byLoseLife = 40;
								byTopicType = -1;
								iTopicTime = 0;
								break;
							}
							else if (bySpriteType[i] == 19)
							{
								// Get Shot
								byCollision = 2;
								byLoseLife = 40;
								byTopicType = -1;
								iTopicTime = 0;
								// The splash lasts 2 frames when the horse is on the ground and 7
								// when it is airborne, which sets the frames paint draws.
								if (byHorseState < 4)
								byWave = 2;
								else
								byWave = 7;
								break;
							}														
						}
					}	
				}
				else if (bySpriteType[i] == 20)	// CatchSprite
				{
					// The ring catches the rider when it overlaps the rider sideways and the
					// rider's top reaches y layer1-65 or the rider's bottom reaches layer1-35; the
					// rider must fit between those lines, where paint draws the ring's edges.
					if (iSpritePos[i] + 2 > iMainactorPosX && iSpritePos[i] < iMainactorPosX + byMainactorWidth)
					{
						if (iMainactorPosY <= iLayerPosY[1] - 65 || iMainactorPosY + byMainactorHeight >= iLayerPosY[1] - 35)
						{
							// Get Eaten
							iMainactorPosX = iSpritePos[i] - byMainactorWidth;	
							byCollision = 3;
							byLoseLife = 40;
							byTopicType = -1;
							iTopicTime = 0;							
						}
					}
				}				
				if (byCollision != 0)
				break;
			}
		}
		else
		{
			if (byCollision == 1)
			{
				// Lose Life
				if (byHorseState == 0)
				{
					// A stopped horse slides back by half the ground speed; once the speeds are
					// zeroed it stays still.
					iHorsePosX = iHorsePosX - (byLayerSpeed[1] >> 1);
				}
				else if (byHorseState < 4)
				{
					changeHorseState(0);
				}
				else if (byHorseState < 8)
				{
					// An airborne horse is forced into the fall pose, with power made negative so
					// it comes down.
					setHorseState(6);
					setHorseRect();
					if (byHorseJumpPower > 0)
					byHorseJumpPower = (byte)(-byHorseJumpPower);
				}				
				// Every tick the rider's pose goes up by one between 2 and 8; from 9 or a pose
				// outside that range it restarts at 6.
				if (byMainactorState >= 2 && byMainactorState < 9)
				{					
					setMainactorState(byMainactorState + 1);
				}
				else
				{
					setMainactorState(6);
				}				
				// When the rider's mid-height reaches the ground, the rider lies there in pose 3
				// and all scrolling stops. Until then the rider falls 4 px per tick and is carried
				// forward.
				if (iMainactorPosY + (byMainactorHeight >> 1) >= iLayerPosY[1])
				{
					setMainactorState(3);
					iMainactorPosY = iLayerPosY[1] - (byMainactorHeight >> 1);
					byLayerSpeed[0] = 0;
					byLayerSpeed[1] = 0;
					byLayerSpeed[2] = 0;
					byLayerSpeed[3] = 0;
					byLayerSpeed[4] = 0;
					byLayerSpeed[5] = 0;
				}
				else
				{
					iMainactorPosY += 4;
					iMainactorPosX = iMainactorPosX + (byLayerSpeed[1] >> 1);
				}
			}
			else if (byCollision == 2)
			{
				// Lose Life (Get Shot)
				if (byHorseState == 0)
				{
					iHorsePosX = iHorsePosX - (byLayerSpeed[1] >> 1);
				}
				else if (byHorseState < 4)
				{
					changeHorseState(0);
				}								
				// Counts down the frames of the splash that paint draws.
				if (byWave > 0)
				byWave--;				
				if (byMainactorState >= 2 && byMainactorState < 9)
				{					
					setMainactorState(byMainactorState + 1);
				}
				else
				{
					setMainactorState(6);
				}				
				if (iMainactorPosY + (byMainactorHeight >> 1) >= iLayerPosY[1])
				{
					setMainactorState(3);
					iMainactorPosY = iLayerPosY[1] - (byMainactorHeight >> 1);
					byLayerSpeed[0] = 0;
					byLayerSpeed[1] = 0;
					byLayerSpeed[2] = 0;
					byLayerSpeed[3] = 0;
					byLayerSpeed[4] = 0;
					byLayerSpeed[5] = 0;
				}
				else
				{
					iMainactorPosY += 4;
					iMainactorPosX = iMainactorPosX + (byLayerSpeed[1] >> 1);
				}
			}
			else if (byCollision == 3)
			{
				// Get Eaten
				byLayerSpeed[0] = 0;
				byLayerSpeed[1] = 0;
				byLayerSpeed[2] = 0;
				byLayerSpeed[3] = 0;
				byLayerSpeed[4] = 0;
				byLayerSpeed[5] = 0;
				// The horse runs on to the right at 10 px per tick, cycling its gallop, while the
				// scene stands still.
				iHorsePosX += 10;
				if (byHorseState < 4 && iStageTime % 2 == 0)
				{
					setHorseState((byHorseState % 3) + 1);
					iHorsePosY = iLayerPosY[1] - byHorseHeight;
					if (byHorseState == 2 || byHorseState == 1)
					{
						iHorsePosY = iHorsePosY - 2;
					}
				}
				if (byMainactorState < 10)	// Normal
				{
					byMainactorJumpPower = 0;
					setMainactorState(10);
				}
				else if (byMainactorState == 10)	// Eaten
				{
					// Power becomes -4, -8 and so on. With layer 0 at rest the rider falls 4, 8,
					// 12 px on successive ticks, clamped to the ground line; otherwise the change
					// goes to the layers, clamped at their resting values.
					byMainactorJumpPower -= 4;
					iMainactorPosX -= 5;
					if (iLayerPosY[0] > 110)
					{
						iMainactorPosY += (byMainactorJumpPower >> 1);
						iLayerPosY[0] = Math.max(iLayerPosY[0] - (byMainactorJumpPower >> 1) - (byMainactorJumpPower >> 3), 110);
						iLayerPosY[1] = Math.max(iLayerPosY[1] - (byMainactorJumpPower >> 1), 95);
						iLayerPosY[2] = Math.max(iLayerPosY[2] - (byMainactorJumpPower >> 1) + (byMainactorJumpPower >> 3), 86);
						iLayerPosY[3] = Math.max(iLayerPosY[3] - (byMainactorJumpPower >> 2), 73);
						iLayerPosY[4] = Math.max(iLayerPosY[4]  - (byMainactorJumpPower >> 3), 58);
					}
					else
					{
						iMainactorPosY = Math.min(iMainactorPosY - byMainactorJumpPower, iLayerPosY[1] - byMainactorHeight);
					}
					// On reaching the ground the rider changes to pose 11 for 5 ticks and then to
					// pose 12 for 5 more.
					if (iMainactorPosY == iLayerPosY[1] - byMainactorHeight)
					{
						byWave = 5;
						setMainactorState(11);
						iMainactorPosX--;
						iMainactorPosY = iLayerPosY[1] - byMainactorHeight;
					}
				}
				else if (byMainactorState == 11)	// Eat
				{
					if (byWave > 0)
					byWave--;
					else
					{
						byWave = 5;
						setMainactorState(12);
						iMainactorPosX += 2;
						iMainactorPosY = iLayerPosY[1] - byMainactorHeight;
					}
				}
				else if (byMainactorState == 12)	// Eat
				{
					if (byWave > 0)
					byWave--;
				}
			}
		}
	}	
	
	public void PaintInGame(Graphics g, DirectGraphics d2d)
	{	
		if (bPause)
		{
			// bFresh limits the overlay to the first paint after pausing; later paints while
			// paused return without drawing.
			if (bFresh)
			{
				if (byLevel < 3)
				{
					g.setClip(0, 0, 128, 128);
					// The shared polygon is filled with black at alpha 0x90 to dim the frozen
					// frame before the text is drawn.
					d2d.fillPolygon(FrameWork.xPoints, 0, FrameWork.yPoints, 0, 4, 0x90000000);
					g.setColor(0xFFFF00);
					g.drawString("游戏暂停", 64 + 1, 64 + 1, Graphics.HCENTER | Graphics.BOTTOM);
					g.setColor(0xFF0000);
					g.drawString("游戏暂停", 64, 64, Graphics.HCENTER | Graphics.BOTTOM);
					g.setColor(0x000000);
					g.drawString("继续", 128 - 1, 128 - 1, Graphics.RIGHT  | Graphics.BOTTOM);
					g.setColor(0xFFFF00);
					g.drawString("继续", 128 - 2, 128 - 2, Graphics.RIGHT  | Graphics.BOTTOM);
				}
				else
				{
					// Level 3 shows the move list in place of the plain pause text, since its
					// right soft key opens this list.
					g.setClip(0, 0, 128, 128);
			        d2d.fillPolygon(FrameWork.xPoints, 0, FrameWork.yPoints, 0, 4, 0xBFFFFFFF);
			        g.setColor(0x000000);					
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
					g.drawString("基本动作表", 64, 2, Graphics.HCENTER | Graphics.TOP);
					g.drawString("单腿平衡              ↑↑", 2 + 2, 14 + 2, Graphics.LEFT  | Graphics.TOP);
					g.drawString("倒立平衡              ↓↓", 2 + 2, 28 + 2, Graphics.LEFT  | Graphics.TOP);
					g.drawString("前空翻360度      → ↑ ←", 2 + 2, 42 + 2, Graphics.LEFT  | Graphics.TOP);
					g.drawString("后空翻360度      ← ↓ →", 2 + 2, 56 + 2, Graphics.LEFT  | Graphics.TOP);
					g.drawString("旋转360度          → ← →", 2 + 2, 70 + 2, Graphics.LEFT  | Graphics.TOP);
					g.drawString("前空翻720度      →↑↓←", 2 + 2, 84 + 2, Graphics.LEFT  | Graphics.TOP);
					g.drawString("后空翻720度      ←↓↑→", 2 + 2, 98 + 2, Graphics.LEFT  | Graphics.TOP);
					g.drawString("旋转720度          ↑→↓←", 2 + 2, 112 + 2, Graphics.LEFT  | Graphics.TOP);
				}
				bFresh = false;
			}						
			return;
		}
		
		// These hold x positions worked out in the back-sprite pass and read in the later passes
		// of the same frame, so the back pass must stay first.
		int[] iBackX = new int[6];
		int[] iFrontX = new int[6];
		int[] iRingBackX = new int[6];
		int[] iRingFrontX = new int[6];
		int iShotX = 0;
		
		int i;
		
		// Paint Sky and Ground	
		g.setClip(0, 0, 128, 128);
		if (byLevel == 1)
		{
			g.setColor(0xA08870);
			g.fillRect(0, 0, 128, 128);
		}
		else
		{
			g.setColor(55, 126, 47);
			// Outside level 1 the ground colour starts at layer 5's line; the distant image drawn
			// next covers the area above it.
			g.fillRect(0, iLayerPosY[5], 128, iLayerPosY[2]);
		}
		
		// Paint layer[5]		
		g.drawImage(FrameWork.imgAll[1], -(iLayerPosX[5] % 128), 0, Graphics.LEFT | Graphics.TOP);
		if (iLayerPosX[5] % 128 != 0)
		{
			g.drawImage(FrameWork.imgAll[1], 128 - (iLayerPosX[5] % 128), 0, Graphics.LEFT | Graphics.TOP);
		}
		
		if (byLevel == 1)
		{
			// Paint Base
			for (int j = -iLayerPosX[4] % 51; j < 128; j += 51)
			{
				g.setClip(j, iLayerPosY[4] - 10, 22, 10);
				g.drawImage(FrameWork.imgAll[9], j, iLayerPosY[4] - 10, Graphics.LEFT | Graphics.TOP);
			}
		}
		else if (byLevel == 2)
		{
			// Paint Map
			for (i = 0; i < 6; i++)
			{
				if (bySpriteType[i] >= 33 && bySpriteType[i] <= 36)
				{
					g.setClip(iSpritePos[i] - 7, iLayerPosY[4] - 23, 16, 23);
					// Target frames lie 16 px apart in the sheet, so type 33 draws frame 0 and
					// type 36 draws frame 3.
					g.drawImage(FrameWork.imgAll[8], 
													iSpritePos[i] - 7 - ((bySpriteType[i] - 33) << 4), 
													iLayerPosY[4], Graphics.LEFT | Graphics.BOTTOM);
				}
			}			
			// Paint Shot
			for (i = 0; i < 6; i++)
			{
				if (bySpriteType[i] == 33)
				{
					g.setClip(0, 0, 128, 128);
					// The bracket colours mark distance from the hit range moved right by twice
					// layer 4's speed. With speed 4 the outer band is x+40 to 42 and x+26 to 27,
					// the middle band x+38 to 40 and x+28 to 29, and the inner band x+30 to 38:
					// together the range 18 to 34 moved by 8.
					if ((iSpritePos[i] <= iMainactorPosX + 34 + (byLayerSpeed[4] << 1) && iSpritePos[i] > iMainactorPosX + 32 + (byLayerSpeed[4] << 1)) ||
							(iSpritePos[i] < iMainactorPosX + 20 + (byLayerSpeed[4] << 1) && iSpritePos[i] >= iMainactorPosX + 18 + (byLayerSpeed[4] << 1)))
					{
						g.setColor(0xFFE0E0);
						g.fillRect(iSpritePos[i] - 10, iLayerPosY[4] - 10 - 16, 5, 2);
						g.fillRect(iSpritePos[i] - 10, iLayerPosY[4] - 10 - 16, 2, 5);
						g.fillRect(iSpritePos[i] - 10, iLayerPosY[4] - 10 + 4, 5, 2);
						g.fillRect(iSpritePos[i] - 10, iLayerPosY[4] - 10 + 1, 2, 5);
						
						g.fillRect(iSpritePos[i] + 6 + 1, iLayerPosY[4] - 10 - 16, 5, 2);
						g.fillRect(iSpritePos[i] + 6 + 4, iLayerPosY[4] - 10 - 16, 2, 5);
						g.fillRect(iSpritePos[i] + 6 + 1, iLayerPosY[4] - 10 + 4, 5, 2);
						g.fillRect(iSpritePos[i] + 6 + 4, iLayerPosY[4] - 10 + 1, 2, 5);
					}
					else if ((iSpritePos[i] <= iMainactorPosX + 32 + (byLayerSpeed[4] << 1) && iSpritePos[i] > iMainactorPosX + 30 + (byLayerSpeed[4] << 1)) ||
							(iSpritePos[i] < iMainactorPosX + 22 + (byLayerSpeed[4] << 1) && iSpritePos[i] >= iMainactorPosX + 20 + (byLayerSpeed[4] << 1)))
					{
						g.setColor(0xFF8080);
						g.fillRect(iSpritePos[i] - 9, iLayerPosY[4] - 10 - 15, 5, 2);
						g.fillRect(iSpritePos[i] - 9, iLayerPosY[4] - 10 - 15, 2, 5);
						g.fillRect(iSpritePos[i] - 9, iLayerPosY[4] - 10 + 3, 5, 2);
						g.fillRect(iSpritePos[i] - 9, iLayerPosY[4] - 10 + 0, 2, 5);
						
						g.fillRect(iSpritePos[i] + 5 + 1, iLayerPosY[4] - 10 - 15, 5, 2);
						g.fillRect(iSpritePos[i] + 5 + 4, iLayerPosY[4] - 10 - 15, 2, 5);
						g.fillRect(iSpritePos[i] + 5 + 1, iLayerPosY[4] - 10 + 3, 5, 2);
						g.fillRect(iSpritePos[i] + 5 + 4, iLayerPosY[4] - 10 + 0, 2, 5);
					}
					else if ((iSpritePos[i] <= iMainactorPosX + 30 + (byLayerSpeed[4] << 1) && iSpritePos[i] >= iMainactorPosX + 22 + (byLayerSpeed[4] << 1)))
					{
						g.setColor(0xFF0000);
						g.fillRect(iSpritePos[i] - 8, iLayerPosY[4] - 10 - 14, 5, 2);
						g.fillRect(iSpritePos[i] - 8, iLayerPosY[4] - 10 - 14, 2, 5);
						g.fillRect(iSpritePos[i] - 8, iLayerPosY[4] - 10 + 2, 5, 2);
						g.fillRect(iSpritePos[i] - 8, iLayerPosY[4] - 10 - 1, 2, 5);
						
						g.fillRect(iSpritePos[i] + 4 + 1, iLayerPosY[4] - 10 - 14, 5, 2);
						g.fillRect(iSpritePos[i] + 4 + 4, iLayerPosY[4] - 10 - 14, 2, 5);
						g.fillRect(iSpritePos[i] + 4 + 1, iLayerPosY[4] - 10 + 2, 5, 2);
						g.fillRect(iSpritePos[i] + 4 + 4, iLayerPosY[4] - 10 - 1, 2, 5);
					}
				}
			}
			if (byShootStep == 3)
			{
				g.setClip(0, 0, 128, 128);
				// Steps 3 and 2 of the shot are drawn as translucent triangles and a line from the
				// rider's position.
				d2d.fillTriangle(iMainactorPosX + 23, iMainactorPosY - 8, 
									iMainactorPosX + 5, iMainactorPosY + 2, 
									iMainactorPosX + 13, iMainactorPosY + 10, 0x3000FFFF);
				d2d.fillTriangle(iMainactorPosX + 23, iMainactorPosY - 8, 
									iMainactorPosX + 9, iMainactorPosY, 
									iMainactorPosX + 9, iMainactorPosY + 12, 0x20FFFFFF);
				d2d.fillTriangle(iMainactorPosX + 23, iMainactorPosY - 8, 
									iMainactorPosX + 13, iMainactorPosY - 2, 
									iMainactorPosX + 5, iMainactorPosY + 14, 0x20FFFFFF);
				d2d.fillTriangle(iMainactorPosX + 23, iMainactorPosY - 8, 
									iMainactorPosX + 17, iMainactorPosY - 4, 
									iMainactorPosX + 1, iMainactorPosY + 16, 0x20FFFFFF);
				g.setColor(0x00FFFF);
				g.drawLine(iMainactorPosX + 22, iMainactorPosY - 7, iMainactorPosX + 19, iMainactorPosY - 4);
			}
			else if (byShootStep == 2)
			{
				g.setClip(0, 0, 128, 128);
				d2d.fillTriangle(iMainactorPosX + 28, iMainactorPosY - 13, 
									iMainactorPosX + 6, iMainactorPosY + 3, 
									iMainactorPosX + 12, iMainactorPosY + 9, 0x3000FFFF);
				d2d.fillTriangle(iMainactorPosX + 28, iMainactorPosY - 13, 
									iMainactorPosX + 13, iMainactorPosY - 2, 
									iMainactorPosX + 5, iMainactorPosY + 14, 0x20FFFFFF);
				d2d.fillTriangle(iMainactorPosX + 28, iMainactorPosY - 13, 
									iMainactorPosX + 20, iMainactorPosY - 7, 
									iMainactorPosX - 2, iMainactorPosY + 19, 0x20FFFFFF);
				g.setColor(0x00FFFF);
				g.drawLine(iMainactorPosX + 27, iMainactorPosY - 12, iMainactorPosX + 25, iMainactorPosY - 10);
			}
		}
		
		if (byLevel == 1 || byLevel == 3)
		{
			// Paint Rocks
			for (int j = -iLayerPosX[3] % 68; j < 128; j += 68)
			{
				g.setClip(j, iLayerPosY[3] - 22, 19, 22);
				// Each 19 px rock has two frames. On every other pair of ticks throwDice picks one
				// at random, and the tile index decides whether the second and third rocks appear.
				g.drawImage(FrameWork.imgAll[6], 
							j - 19 * ((iStageTime >> 1) % 2) * throwDice(2), 
							iLayerPosY[3] - 22, Graphics.LEFT | Graphics.TOP);
				if (((iLayerPosX[3] + iLayerPosX[3] % 68 + j) / 68) % 2 == 0)
				{
					g.setClip(j + 19, iLayerPosY[3] - 22, 19, 22);
					g.drawImage(FrameWork.imgAll[6], 
								j + 19 - 19 * ((iStageTime >> 1) % 2) * throwDice(2), 
								iLayerPosY[3] - 22, Graphics.LEFT | Graphics.TOP);
								
				}
				if (((iLayerPosX[3] + iLayerPosX[3] % 68 + j) / 68) % 3 == 0)
				{
					g.setClip(j + 38, iLayerPosY[3] - 22, 19, 22);
					g.drawImage(FrameWork.imgAll[6], 
								j + 38 - 19 * ((iStageTime >> 1) % 2) * throwDice(2), 
								iLayerPosY[3] - 22, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		else if (byLevel == 2)
		{
			// Paint Base
			for (int j = -iLayerPosX[3] % 68; j < 128; j += 68)
			{
				g.setClip(j, iLayerPosY[3] - 10, 16, 10);
				g.drawImage(FrameWork.imgAll[9], j - (10 + 12), iLayerPosY[3] - 10, Graphics.LEFT | Graphics.TOP);
			}
			if (byShootStep == 4)
			{
				g.setClip(0, 0, 128, 128);
				g.setColor(0x00FFFF);
				g.drawLine(iMainactorPosX + 16, iMainactorPosY - 1, iMainactorPosX + 12, iMainactorPosY + 3);
				d2d.fillTriangle(iMainactorPosX + 17, iMainactorPosY - 2, 
									iMainactorPosX + 7, iMainactorPosY + 4, 
									iMainactorPosX + 11, iMainactorPosY + 8, 0x3000FFFF);
				d2d.fillTriangle(iMainactorPosX + 17, iMainactorPosY - 2, 
									iMainactorPosX + 8, iMainactorPosY + 5, 
									iMainactorPosX + 10, iMainactorPosY + 7, 0x20FFFFFF);
			}
		}
		
		// Paint Grass
		for (int j = -(iLayerPosX[0] % 16); j < 128; j += 16)
		{
			// Grass tiles are 16 px wide and scroll with layer 0 but sit on layer 2's line.
			g.setClip(j, iLayerPosY[2] - 6, 16, 48);
			g.drawImage(FrameWork.imgAll[2], j, iLayerPosY[2] - 6, Graphics.LEFT | Graphics.TOP);
		}
			
		// Paint Back Sprites
		for (i = 0; i < 6; i++)
		{
			switch (bySpriteType[i])
			{
				case 0:
				{
					if (byLevel < 3)
					{
						g.setClip(iSpritePos[i], iLayerPosY[2] - 23, 27, 23);
						g.drawImage(FrameWork.imgAll[3], iSpritePos[i], iLayerPosY[2] - 46, Graphics.LEFT | Graphics.TOP);						
					}
					break;
				}
				case 1:
				{
					if (byLevel < 3)
					{
						g.setClip(iSpritePos[i], iLayerPosY[2] - 23, 27, 23);
						g.drawImage(FrameWork.imgAll[3], iSpritePos[i], iLayerPosY[2] - 23, Graphics.LEFT | Graphics.TOP);
					}
					break;
				}
				case 16:
				{
					// Back and front posts spread apart away from x 64. At pos 64 both are 64; at
					// pos 128 the back is 141*128/154 = 117 and the front is 256 - 117 = 139.
					iBackX[i] = ((iSpritePos[i] + 13) << 7) / 154;
					iFrontX[i] = (iSpritePos[i] << 1) - iBackX[i];
					g.setClip(iBackX[i] - 6, iLayerPosY[2] - 11, 12, 11);
					g.drawImage(FrameWork.imgAll[3], iBackX[i] - 67, iLayerPosY[2] - 21, Graphics.LEFT | Graphics.TOP);
					break;
				}
				case 17:
				{
					iBackX[i] = ((iSpritePos[i] + 13) << 7) / 154;
					iFrontX[i] = (iSpritePos[i] << 1) - iBackX[i];
					g.setClip(iBackX[i] - 7, iLayerPosY[2] - 16, 13, 16);
					g.drawImage(FrameWork.imgAll[3], iBackX[i] - 52, iLayerPosY[2] - 21, Graphics.LEFT | Graphics.TOP);
					break;
				}
				case 18:
				{
					iBackX[i] = ((iSpritePos[i] + 13) << 7) / 154;
					iFrontX[i] = (iSpritePos[i] << 1) - iBackX[i];
					g.setClip(iBackX[i] - 8, iLayerPosY[2] - 21, 15, 21);
					g.drawImage(FrameWork.imgAll[3], iBackX[i] - 36, iLayerPosY[2] - 21, Graphics.LEFT | Graphics.TOP);
					break;
				}
				case 20:
				{
					iBackX[i] = ((iSpritePos[i] + 13) << 7) / 154;
					iFrontX[i] = (iSpritePos[i] << 1) - iBackX[i];
					// The ring uses the same perspective with a divisor of 136, so it also sits on
					// x 64 at pos 64.
					iRingBackX[i] = ((iSpritePos[i] + 4) << 7) / 136;
					iRingFrontX[i] = (iSpritePos[i] << 1) - iRingBackX[i];
					g.setClip(iBackX[i] - 5, iLayerPosY[2] - 50, 11, 50);
					g.drawImage(FrameWork.imgAll[10], iBackX[i] - 16, iLayerPosY[2] - 50, Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0, 128, 128);
					g.setColor(0xB17227);
					g.drawLine(iBackX[i], iLayerPosY[2] - 50, iRingBackX[i], iLayerPosY[1] - 51);
					g.drawLine(iBackX[i] + 1, iLayerPosY[2] - 50, iRingBackX[i] + 1, iLayerPosY[1] - 51);
					g.setColor(0xFF7F00);
					g.drawLine(iRingBackX[i], iLayerPosY[1] - 60, iRingBackX[i], iLayerPosY[1] - 42);
					g.drawLine(iRingBackX[i], iLayerPosY[1] - 60, iSpritePos[i], iLayerPosY[1] - 65);
					g.drawLine(iRingBackX[i], iLayerPosY[1] - 60, iSpritePos[i], iLayerPosY[1] - 35);
					g.drawLine(iRingBackX[i] + 1, iLayerPosY[1] - 60, iRingBackX[i] + 1, iLayerPosY[1] - 42);
					g.drawLine(iRingBackX[i] + 1, iLayerPosY[1] - 60, iSpritePos[i] + 1, iLayerPosY[1] - 65);
					g.drawLine(iRingBackX[i] + 1, iLayerPosY[1] - 42, iSpritePos[i] + 1, iLayerPosY[1] - 35);
					g.setClip(iRingBackX[i] - 2 + ((iSpritePos[i] - iRingBackX[i]) >> 1), iLayerPosY[1] - 72, 7, 9);
					g.drawImage(FrameWork.imgAll[11], 
								iRingBackX[i] - 2 + ((iSpritePos[i] - iRingBackX[i]) >> 1) - 7, 
								iLayerPosY[1] - 72 - (FrameWork.iClock % 2) * 9, Graphics.LEFT | Graphics.TOP);
					g.setClip(iRingBackX[i] - 2 + ((iSpritePos[i] - iRingBackX[i]) >> 1), iLayerPosY[1] - 48, 7, 9);
					g.drawImage(FrameWork.imgAll[11], 
								iRingBackX[i] - 2 + ((iSpritePos[i] - iRingBackX[i]) >> 1) - 7, 
								iLayerPosY[1] - 48 - (FrameWork.iClock % 2) * 9, Graphics.LEFT | Graphics.TOP);
					g.setClip(iRingBackX[i] - 2, iLayerPosY[1] - 63, 7, 9);
					g.drawImage(FrameWork.imgAll[11], 
								iRingBackX[i] - 2 - 7, 
								iLayerPosY[1] - 63 - (FrameWork.iClock % 2) * 9, Graphics.LEFT | Graphics.TOP);
					g.setClip(iRingBackX[i] - 2, iLayerPosY[1] - 57, 7, 9);
					g.drawImage(FrameWork.imgAll[11], 
								iRingBackX[i] - 2 - 7, 
								iLayerPosY[1] - 57 - (FrameWork.iClock % 2) * 9, Graphics.LEFT | Graphics.TOP);
					break;
				}				
			}
		}
		
		// Paint Back Sprites
		for (i = 0; i < 6; i++)
		{
			switch (bySpriteType[i])
			{
				case 16:
				{
					// Only the post that caused a crash is drawn knocked down, its rail moved
					// along by a multiple of the ground speed.
					if (byCollision == 1 && iCollisionPos == i)
					{
						g.setClip(0, 0, 128, 128);
						g.setColor(0xC68639);
						g.drawLine(iBackX[i] - 2 + byLayerSpeed[1], iLayerPosY[2], iFrontX[i] - 4 + byLayerSpeed[1], iLayerPosY[0]);
						g.drawLine(iBackX[i] + 1 + byLayerSpeed[1], iLayerPosY[2], iFrontX[i] + 3 + byLayerSpeed[1], iLayerPosY[0]);
						g.setColor(0xB17227);
						g.drawLine(iBackX[i] - 1 + byLayerSpeed[1], iLayerPosY[2], iFrontX[i] - 3 + byLayerSpeed[1], iLayerPosY[0]);
						g.drawLine(iBackX[i] + byLayerSpeed[1], iLayerPosY[2], iFrontX[i] + 2 + byLayerSpeed[1], iLayerPosY[0]);
					}
					else
					{
						g.setClip(0, 0, 128, 128);
						g.setColor(0xC68639);
						g.drawLine(iBackX[i] - 2, iLayerPosY[2] - 7, iFrontX[i] - 4, iLayerPosY[0] - 10);
						g.drawLine(iBackX[i] + 1, iLayerPosY[2] - 7, iFrontX[i] + 3, iLayerPosY[0] - 10);
						g.setColor(0xB17227);
						g.drawLine(iBackX[i] - 1, iLayerPosY[2] - 7, iFrontX[i] - 3, iLayerPosY[0] - 10);
						g.drawLine(iBackX[i], iLayerPosY[2] - 7, iFrontX[i] + 2, iLayerPosY[0] - 10);
					}
					break;
				}
				case 17:
				{
					if (byCollision == 1 && iCollisionPos == i)
					{
						g.setClip(0, 0, 128, 128);
						g.setColor(0xC68639);
						g.drawLine(iBackX[i] - 4 + ((byLayerSpeed[1] * 3) >> 1), iLayerPosY[2], iFrontX[i] - 5 + ((byLayerSpeed[1] * 3) >> 1), iLayerPosY[0]);
						g.drawLine(iBackX[i] + 1 + ((byLayerSpeed[1] * 3) >> 1), iLayerPosY[2], iFrontX[i] + 3 + ((byLayerSpeed[1] * 3) >> 1), iLayerPosY[0]);
						g.setColor(0xB17227);
						g.drawLine(iBackX[i] - 3 + ((byLayerSpeed[1] * 3) >> 1), iLayerPosY[2], iFrontX[i] - 4 + ((byLayerSpeed[1] * 3) >> 1), iLayerPosY[0]);
						g.drawLine(iBackX[i] + ((byLayerSpeed[1] * 3) >> 1), iLayerPosY[2], iFrontX[i] + 2 + ((byLayerSpeed[1] * 3) >> 1), iLayerPosY[0]);
					}
					else
					{
						g.setClip(0, 0, 128, 128);
						g.setColor(0xC68639);
						g.drawLine(iBackX[i] - 4, iLayerPosY[2] - 10, iFrontX[i] - 5, iLayerPosY[0] - 18);
						g.drawLine(iBackX[i] + 1, iLayerPosY[2] - 10, iFrontX[i] + 3, iLayerPosY[0] - 18);
						g.setColor(0xB17227);
						g.drawLine(iBackX[i] - 3, iLayerPosY[2] - 10, iFrontX[i] - 4, iLayerPosY[0] - 18);
						g.drawLine(iBackX[i], iLayerPosY[2] - 10, iFrontX[i] + 2, iLayerPosY[0] - 18);
					}
					break;
				}				
				case 18:
				{
					if (byCollision == 1 && iCollisionPos == i)
					{
						g.setClip(0, 0, 128, 128);
						g.setColor(0xC68639);
						g.drawLine(iBackX[i] - 4 + (byLayerSpeed[1] << 1), iLayerPosY[2], iFrontX[i] - 5 + (byLayerSpeed[1] << 1), iLayerPosY[0]);
						g.drawLine(iBackX[i] + 1 + (byLayerSpeed[1] << 1), iLayerPosY[2], iFrontX[i] + 2 + (byLayerSpeed[1] << 1), iLayerPosY[0]);
						g.setColor(0xB17227);
						g.drawLine(iBackX[i] - 3 + (byLayerSpeed[1] << 1), iLayerPosY[2], iFrontX[i] - 4 + (byLayerSpeed[1] << 1), iLayerPosY[0]);
						g.drawLine(iBackX[i] + (byLayerSpeed[1] << 1), iLayerPosY[2], iFrontX[i] + 2 + (byLayerSpeed[1] << 1), iLayerPosY[0]);
					}
					else
					{						
						g.setClip(0, 0, 128, 128);
						g.setColor(0xC68639);
						g.drawLine(iBackX[i] - 4, iLayerPosY[2] - 14, iFrontX[i] - 5, iLayerPosY[0] - 22);
						g.drawLine(iBackX[i] + 1, iLayerPosY[2] - 14, iFrontX[i] + 2, iLayerPosY[0] - 22);
						g.setColor(0xB17227);
						g.drawLine(iBackX[i] - 3, iLayerPosY[2] - 14, iFrontX[i] - 4, iLayerPosY[0] - 22);
						g.drawLine(iBackX[i], iLayerPosY[2] - 14, iFrontX[i] + 2, iLayerPosY[0] - 22);
					}
					break;
				}					
				case 19:
				{
					g.setClip(iSpritePos[i], iLayerPosY[1] - 10, 48, 20);
					g.drawImage(FrameWork.imgAll[4], iSpritePos[i], iLayerPosY[1] - 10, Graphics.LEFT | Graphics.TOP);
					if (byCollision == 2)
					{
						// Remembers the hazard's x so the splash can be drawn over the horse and
						// rider later in the frame.
						iShotX = iSpritePos[i];
					}
					break;
				}								
				default:
				{
					// Do Nothing
					break;
				}
			}
		}
		
		// Paint Shadow of horse
		PaintHorseShadow(g, d2d);
		
		// Paint horse
		g.setClip(iHorsePosX, 
					iHorsePosY, 
					byHorseWidth,
					byHorseHeight);		
		// The horse sheet is clipped to the current pose box and moved by the pose's offset from
		// the HORSE_EXC tables.
		g.drawImage(FrameWork.imgAll[7], 
					iHorsePosX - Constant.HORSE_EXC_X[byHorseState], 
					iHorsePosY - Constant.HORSE_EXC_Y[byHorseState], Graphics.LEFT | Graphics.TOP);			
		 
		// Paint Mainactor
		PaintMainactor(g, d2d);
				
		if (byCollision == 2)
		{
			// Frames 7, 4, 2 and 1 show the short splash and frames 6 and 5 the tall one; other
			// values draw nothing.
			if (byWave == 7 || byWave == 4 || byWave == 2 || byWave == 1)
			{
				g.setClip(iShotX + 5, iLayerPosY[1] - 9, 37, 9);
				g.drawImage(FrameWork.imgAll[5], iShotX + 5, iLayerPosY[1] - 9 - 16, Graphics.LEFT | Graphics.TOP);
			}
			else if (byWave == 6 || byWave == 5)
			{
				g.setClip(iShotX + 5, iLayerPosY[1] - 16, 37, 16);
				g.drawImage(FrameWork.imgAll[5], iShotX + 5, iLayerPosY[1] - 16, Graphics.LEFT | Graphics.TOP);
			}
		}
		
		// Paint Front Sprites
		for (i = 0; i < 6; i++)
		{
			// Front posts and the front of the ring are drawn after the horse and rider so they
			// overlap them.
			switch (bySpriteType[i])
			{
				case 16:
				{
					g.setClip(iFrontX[i] - 8, 
								iLayerPosY[0] - 16,
								16,
								16);
					g.drawImage(FrameWork.imgAll[3], iFrontX[i] - 67, iLayerPosY[0] - 48, Graphics.LEFT | Graphics.TOP);						
					break;
				}
				case 17:
				{
					g.setClip(iFrontX[i] - 8, 
								iLayerPosY[0] - 21,
								16,
								21);
					g.drawImage(FrameWork.imgAll[3], iFrontX[i] - 51, iLayerPosY[0] - 48, Graphics.LEFT | Graphics.TOP);						
					break;
				}							
				case 18:
				{
					g.setClip(iFrontX[i] - 8, 
								iLayerPosY[0] - 25,
								16,
								25);
					g.drawImage(FrameWork.imgAll[3], iFrontX[i] - 35, iLayerPosY[0] - 48, Graphics.LEFT | Graphics.TOP);						
					break;
				}
				case 20:
				{
					g.setClip(0, 0, 128, 128);
					g.setColor(0xFFC000);
					g.drawLine(iRingFrontX[i], iLayerPosY[1] - 57, iRingFrontX[i], iLayerPosY[1] - 39);
					g.drawLine(iRingFrontX[i], iLayerPosY[1] - 57, iSpritePos[i], iLayerPosY[1] - 65);
					g.drawLine(iRingFrontX[i], iLayerPosY[1] - 39, iSpritePos[i], iLayerPosY[1] - 35);
					g.drawLine(iRingFrontX[i] + 1, iLayerPosY[1] - 57, iRingFrontX[i] + 1, iLayerPosY[1] - 39);
					g.drawLine(iRingFrontX[i] + 1, iLayerPosY[1] - 57, iSpritePos[i] + 1, iLayerPosY[1] - 65);
					g.drawLine(iRingFrontX[i] + 1, iLayerPosY[1] - 39, iSpritePos[i] + 1, iLayerPosY[1] - 35);
					g.setClip(iRingFrontX[i] - 2 + ((iSpritePos[i] - iRingFrontX[i]) >> 1), iLayerPosY[1] - 69, 7, 9);
					g.drawImage(FrameWork.imgAll[11], 
								iRingFrontX[i] - 2 + ((iSpritePos[i] - iRingFrontX[i]) >> 1), 
								iLayerPosY[1] - 69 - (FrameWork.iClock % 2) * 9, Graphics.LEFT | Graphics.TOP);
					g.setClip(iRingFrontX[i] - 2 + ((iSpritePos[i] - iRingFrontX[i]) >> 1), iLayerPosY[1] - 45, 7, 9);
					g.drawImage(FrameWork.imgAll[11], 
								iRingFrontX[i] - 2 + ((iSpritePos[i] - iRingFrontX[i]) >> 1), 
								iLayerPosY[1] - 45 - (FrameWork.iClock % 2) * 9, Graphics.LEFT | Graphics.TOP);
					g.setClip(iRingFrontX[i] - 2, iLayerPosY[1] - 60, 7, 9);
					g.drawImage(FrameWork.imgAll[11], 
								iRingFrontX[i] - 2, 
								iLayerPosY[1] - 60 - (FrameWork.iClock % 2) * 9, Graphics.LEFT | Graphics.TOP);
					g.setClip(iRingFrontX[i] - 2, iLayerPosY[1] - 54, 7, 9);
					g.drawImage(FrameWork.imgAll[11], 
								iRingFrontX[i] - 2, 
								iLayerPosY[1] - 54 - (FrameWork.iClock % 2) * 9, Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0, 128, 128);
					g.setColor(0xB17227);
					g.drawLine(iRingFrontX[i], iLayerPosY[1] - 48, iFrontX[i], iLayerPosY[0] - 50);
					g.drawLine(iRingFrontX[i] + 1, iLayerPosY[1] - 48, iFrontX[i] + 1, iLayerPosY[0] - 50);
					g.setClip(iFrontX[i] - 5, iLayerPosY[0] - 50, 11, 50);
					g.drawImage(FrameWork.imgAll[10], iFrontX[i] - 5, iLayerPosY[0] - 50, Graphics.LEFT | Graphics.TOP);						
					break;
				}				
				default:
				{
					// Do Nothing
					break;
				}
			}
		}
		
		// Paint Topic
		if (iTopicTime > 0)
		{
			g.setClip(0, 0, 128, 128);
			// Six corners of the speech bubble, with its tail at the rider's head; the outline is
			// drawn by joining each corner to the next, wrapping at 6.
			int[] iTopicX = { iMainactorPosX + 10, iMainactorPosX + 10 + 4, iMainactorPosX + 10 - 2 - 14, iMainactorPosX + 10 - 2 - 14,
							iMainactorPosX + 10 + 8, iMainactorPosX + 10 + 8};
			int[] iTopicY = { iMainactorPosY + 1, iMainactorPosY + 1 - 6, iMainactorPosY + 1 - 6, iMainactorPosY + 1 - 26,
							iMainactorPosY + 1 - 26, iMainactorPosY + 1 - 6};	
			d2d.fillPolygon(iTopicX, 0, iTopicY, 0, 6, 0xBFFFFFFF);
			g.setColor(0xFFFF00);
			for (int j = 0; j < 6; j++)
			{
				g.drawLine(iTopicX[j], iTopicY[j], iTopicX[(j + 1) % 6], iTopicY[(j + 1) % 6]);
			}
			g.setColor(0x000000);
			g.drawString("驾!", iMainactorPosX - 4, iMainactorPosY - 23, Graphics.LEFT  | Graphics.TOP);							
		}
		
		// Paint Score and Scroller	
		g.setClip(0, 0, 128, 128);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));						
		if (byLevel < 3)
		{
			g.setColor(0xFFFF00);
			if (byLives < 100)
			g.drawString(" × " + byLives, 16 + 2 + 1, 2, Graphics.LEFT  | Graphics.TOP);
			else
			g.drawString(" × ∞", 16 + 2 + 1, 2, Graphics.LEFT  | Graphics.TOP);
			
			g.setColor(0xFF0000);
			if (byLives < 100)
			g.drawString(" × " + byLives, 16 + 2, 2 + 1, Graphics.LEFT  | Graphics.TOP);
			else
			g.drawString(" × ∞", 16 + 2, 2 + 1, Graphics.LEFT  | Graphics.TOP);
			
			
			g.drawImage(FrameWork.imgAll[0], 1 + 1, 1 + 1, Graphics.LEFT | Graphics.TOP);
		}
		else
		{
			g.setColor(0xFFFF00);
			g.drawString("剩余时间", 2 + 1, 1, Graphics.LEFT  | Graphics.TOP);
			g.drawString(Math.max((1200 - iStageTime) / 10, 0) + "", 2 + 1 + 66, 1, Graphics.RIGHT | Graphics.TOP);
			g.drawString("." + Math.max((1200 - iStageTime) % 10, 0), 2 + 1 + 66, 1, Graphics.LEFT  | Graphics.TOP);
			
			g.setColor(0xFF0000);
			g.drawString("剩余时间", 2, 1 + 1, Graphics.LEFT  | Graphics.TOP);
			g.drawString(Math.max((1200 - iStageTime) / 10, 0) + "", 2 + 1 + 67, 1 + 1, Graphics.RIGHT | Graphics.TOP);
			g.drawString("." + Math.max((1200 - iStageTime) % 10, 0), 2 + 1 + 67, 1 + 1, Graphics.LEFT  | Graphics.TOP);			
		}
		g.setColor(0xFFFF00);
		g.drawString(FrameWork.iScore + "", 128 - 1, 1, Graphics.RIGHT | Graphics.TOP);
		g.setColor(0xFF0000);
		g.drawString(FrameWork.iScore + "", 128 - 1 - 1, 1 + 1, Graphics.RIGHT | Graphics.TOP);

		// Paint LoseLife and GameOver
		if (byLoseLife > 0 && byLoseLife < 20)
		{
			// The lose text rises 4 px per tick: byLoseLife 19 puts it at y 60, and from 15 down
			// it stays at y 44.
			g.setClip(0, 0, 128, 64);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_LARGE));	
			g.setColor(0xFFFFFF);
			if (byLives > 0)
			g.drawString("再试一次", 64 + 1, 64 - 1 - Math.min((20 - byLoseLife) << 2, 20), Graphics.HCENTER | Graphics.TOP);	
			else
			g.drawString("淘汰出局", 64 + 1, 64 - 1 - Math.min((20 - byLoseLife) << 2, 20), Graphics.HCENTER | Graphics.TOP);	
			g.setColor(0x0000FF);
			if (byLives > 0)
			g.drawString("再试一次", 64, 64 - Math.min((20 - byLoseLife) << 2, 20), Graphics.HCENTER | Graphics.TOP);
			else
			g.drawString("淘汰出局", 64, 64 - Math.min((20 - byLoseLife) << 2, 20), Graphics.HCENTER | Graphics.TOP);
		}	

		// Paint Skill Score and Word
		if (iSkill > -1)
		{
			g.setClip(0, 0, 128, 128);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
			if (iSkill < 8)
			{
				g.setColor(0xFF0000);
				g.drawString(Constant.SKILL_NAME[iSkill], 128 - 1, 16 + 1, Graphics.RIGHT  | Graphics.TOP);
				g.drawString("+" + Constant.SKILL_SCORE[iSkill] + "分", 128 - 1, 30 + 1, Graphics.RIGHT  | Graphics.TOP);
				g.setColor(0xFFFF00);
				g.drawString(Constant.SKILL_NAME[iSkill], 128 - 2, 16 + 2, Graphics.RIGHT  | Graphics.TOP);
				g.drawString("+" + Constant.SKILL_SCORE[iSkill] + "分", 128 - 2, 30 + 2, Graphics.RIGHT  | Graphics.TOP);
			}
			else
			{
				// Combos, skills 8 and above, flash each tick: on odd ticks red plus 0x00FF00
				// becomes yellow and yellow minus it becomes red.
				g.setColor(0xFF0000 + (iStageTime % 2) * 0x00FF00);
				g.drawString(Constant.SKILL_NAME[iSkill], 128 - 1, 16 + 1, Graphics.RIGHT  | Graphics.TOP);
				g.drawString("+" + Constant.SKILL_SCORE[iSkill] + "分", 128 - 1, 30 + 1, Graphics.RIGHT  | Graphics.TOP);
				g.setColor(0xFFFF00 - (iStageTime % 2) * 0x00FF00);
				g.drawString(Constant.SKILL_NAME[iSkill], 128 - 2, 16 + 2, Graphics.RIGHT  | Graphics.TOP);
				g.drawString("+" + Constant.SKILL_SCORE[iSkill] + "分", 128 - 2, 30 + 2, Graphics.RIGHT  | Graphics.TOP);				
			}
		}	
			
		// Paint Soft Keys
		if (gameState == 40 && frameWork.frameState == 4)
		{
			g.setClip(0, 0, 128, 128);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
			g.setColor(0xFFFF00);
			g.drawString("菜单", 1, 128 - 1, Graphics.BOTTOM | Graphics.LEFT);
			if (byLevel < 3)
			g.drawString("暂停", 128 - 1, 128 - 1, Graphics.BOTTOM | Graphics.RIGHT);
			else
			g.drawString("动作表", 128 - 1, 128 - 1, Graphics.BOTTOM | Graphics.RIGHT);
			g.setColor(0xFF0000);
			g.drawString("菜单", 2, 128 - 2, Graphics.BOTTOM | Graphics.LEFT);
			if (byLevel < 3)
			g.drawString("暂停", 128 - 2, 128 - 2, Graphics.BOTTOM | Graphics.RIGHT);
			else
			g.drawString("动作表", 128 - 2, 128 - 2, Graphics.BOTTOM | Graphics.RIGHT);
		}	 
	}
		
	private void OnKeyPressedInGame()
	{
		// No input is taken during the crash countdown, which also keeps the level 1 speed changes
		// paired between press and release.
		if (byLoseLife > 0)
		{
			// Key Unavailable
			return;
		}
		
		switch (FrameWork.iKeyPressed)
        {
            case 3: 
			{					
				if (bPause)
				{
					// Continue Game
					bPause = false;
					// Pausing stops the music and resuming restarts it; the pause itself is
					// handled in RunningInGame and PaintInGame.
					if (frameWork.bSound)
					{
						frameWork.bSoundRunning = true;
						frameWork.sound_background.resume();
					}
				}
				else
				{
					bPause = true;
					bFresh = true;
					if (frameWork.bSound)
					{
						frameWork.bSoundRunning = false;
						frameWork.sound_background.stop();
					}
				}
				break;
			}
			case 4: 
            {
				if (byLevel == 1 && !bStageEnd && !bPause)
				{
					// Left or right in level 1 changes the speed only while the key is held:
					// OnKeyReleasedInGame applies the opposite change, and ignores it during a
					// pause as this press is ignored.
					byLayerSpeed[0] -= 6;
					byLayerSpeed[1] -= 5;
					byLayerSpeed[2] -= 4;
					byLayerSpeed[3] -= 3;
					byLayerSpeed[4] -= 2;
					byLayerSpeed[5] -= 1;				
				}
				break;
            }		
			case 6: 
			{
				if (byLevel == 1 && !bStageEnd && !bPause)
				{
					byLayerSpeed[0] += 6;
					byLayerSpeed[1] += 5;
					byLayerSpeed[2] += 4;
					byLayerSpeed[3] += 3;
					byLayerSpeed[4] += 2;
					byLayerSpeed[5] += 1;
				}
				break;
			}			
			case 7:
			{					
				// The boost added here is removed by the landing step of the jump, so each jump
				// must run to its landing.
				if (!bJump && !bStageEnd && !bShoot && !bPause && (byLevel != 3))
				{
					bJump = true;
					byLayerSpeed[0] += 5;
					byLayerSpeed[1] += 4;
					byLayerSpeed[2] += 3;
				}
				break;
			}
			case 9:
			{
				// A shot can start only from riding pose 1, which also rules it out during a level
				// 2 jump.
				if (!bShoot && !bStageEnd && byLevel == 2 && byMainactorState == 1 && !bPause)
				{
					bShoot = true;
					byShootStep = 5;
				}
				break;
			}	
			case 10:
			{
				if (!bPause)
				{
					// Asks the caller for screen 3, which Running returns on its next tick.
					gameStateNew = 3;
				}
				break;
			}		
			default: 
			{				
            	break;
            }
        }	
		
		// Check Skills if level is three		
		if (byLevel == 3 && !bStageEnd && !bPause)
		{
			// Gives the next key 4 ticks before CheckSkills clears partial sequences.
			byPressed = 4;
			for (int i = 0; i < 8; i++)
			{
				// Each row of bySkillTable is a key sequence ending in -1, matched one key at a
				// time. A wrong key resets only that row's progress, so several skills can be in
				// progress at once.
				if (FrameWork.iKeyPressed == bySkillTable[i][bySkillState[i]])
				{
					bySkillState[i]++;
					if (bySkillTable[i][bySkillState[i]] == -1)
					{
						bySkillState[i] = 0;
						// When idle, a completed skill is simply queued. During a skill it can
						// join only in the last two ticks, where SynSkill may turn the pair into a
						// combo or return -1.
						if (iSkill == -1)
						{
							iSkillNew = i;
						}
						else if (iSkillStep < 3)
						{
							iSkillNew = SynSkill(iSkill, i);
						}
						if (iSkillNew >= 0)
						{
							// Score is given when the last key is matched, not when the animation
							// plays.
							FrameWork.iScore += Constant.SKILL_SCORE[iSkillNew];
						}
					}
				}
				else
				{
					bySkillState[i] = 0;
				}
			}
		}	
	}
		
	private void OnKeyReleasedInGame()
	{
		if (byLoseLife > 0)
		{
			// Key Unavailable
			return;
		}
		
		// Reverses the change made on press for the same key code, so the speeds go back to their
		// base values.
		if (FrameWork.iKeyPressed == 6)
		{
			if (byLevel == 1 && !bStageEnd && !bPause)
			{
				byLayerSpeed[0] -= 6;
				byLayerSpeed[1] -= 5;
				byLayerSpeed[2] -= 4;
				byLayerSpeed[3] -= 3;
				byLayerSpeed[4] -= 2;
				byLayerSpeed[5] -= 1;
			}
		}
		else if (FrameWork.iKeyPressed == 4)
		{
			if (byLevel == 1 && !bStageEnd && !bPause)
			{
				byLayerSpeed[0] += 6;
				byLayerSpeed[1] += 5;
				byLayerSpeed[2] += 4;
				byLayerSpeed[3] += 3;
				byLayerSpeed[4] += 2;
				byLayerSpeed[5] += 1;
			}
		}
	}
		
	private void PaintLevelUp(Graphics g, DirectGraphics d2d)
	{
		g.setClip(0, 0, 128, 128);
		// Above 39 (reached only when the countdown starts at 45) the praise text climbs 4 px per
		// tick over the frozen game, from y 64 at 45 to y 44 at 40.
		if (iShowTime > 15 + 24)
		{
			//Paint In Game
			g.setClip(0, 0, 128, 128);
			PaintInGame(g, d2d);	
			
			// Paint Word
			g.setClip(0, 0, 128, 64);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_LARGE));	
			g.setColor(0xFFFFFF);
			g.drawString("好  样  的", 64 + 1, 64 - 1 - ((16 + 29 - iShowTime) << 2), Graphics.HCENTER | Graphics.TOP);
			g.setColor(0xFF0000);
			g.drawString("好  样  的", 64, 64 - ((16 + 29 - iShowTime) << 2), Graphics.HCENTER | Graphics.TOP);		
		}
		else if (iShowTime < 31 && iShowTime > 25)
		{
			// Clip Screen
			g.setClip(0, 0, 128, 128);
			// The fade to black: alpha is (31-t)*(32-t) << 27, which grows from 0x10 at t 30 to
			// 0xF0 at t 26.
			d2d.fillPolygon(FrameWork.xPoints, 0, FrameWork.yPoints, 0, 4, 
							((31 - iShowTime) * (32 - iShowTime)) << 27);
		}
		else if (iShowTime == 25)
		{					
			// New Scene
			if (byLevel < 3)
			byLevel++;
			FrameWork.imgAll[1] = Resource.getImage(byLevel + 2);
            System.gc();
			reset();
		}
		else if (iShowTime < 25 && iShowTime > 5)
		{	
			g.setColor(0x000000);
			g.fillRect(0, 0, 128, 128);
			g.setColor(0xFFFF00);
			if (byLevel == 1)
			g.drawString("标准障碍", 64, 64, Graphics.HCENTER  | Graphics.BOTTOM);
			else if (byLevel == 2)
			g.drawString("骑马射箭", 64, 64, Graphics.HCENTER  | Graphics.BOTTOM);
			else if (byLevel == 3)
			g.drawString("马背体操", 64, 64, Graphics.HCENTER  | Graphics.BOTTOM);
		}
		else if (iShowTime <= 5 && iShowTime > 0)
		{
			// Paint In Game
			g.setClip(0, 0, 128, 128);
			PaintInGame(g, d2d);
			
			// Clip Screen			
			g.setClip(0, 0, 128, 128);
			// Fade in: alpha is t*(t-1) << 27, from 0xA0 at t 5 down to 0 at t 1.
			d2d.fillPolygon(FrameWork.xPoints, 0, FrameWork.yPoints, 0, 4, iShowTime * (iShowTime - 1) << 27);		
		}
		else if (iShowTime == 0)
		{
			// At 0 the instruction panel is drawn; keyPressed waits for key code 10 to start play.
			int[] x = { 8, 120, 120, 8 };
			int[] y = { 8, 8, 104, 104 };
				
			// Paint In Game
			g.setClip(0, 0, 128, 128);
			PaintInGame(g, d2d);
			
			// Frame
			g.setClip(0, 0, 128, 128);
			g.setColor(0xFFFF00);
			g.drawRect(8, 8, 112, 96);
			d2d.fillPolygon(x, 0, y, 0, 4, 0xBFFFFFFF);
			
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));	
			g.setColor(0x000000);
			
			if (byLevel == 1)
			{
				g.drawString("越过所有障碍", 24, 26, Graphics.LEFT  | Graphics.TOP);
				g.drawString("导航键左-减速", 24, 56, Graphics.LEFT  | Graphics.TOP);
				g.drawString("导航键右-加速", 24, 70, Graphics.LEFT  | Graphics.TOP);
				g.drawString("数字键 7 -跳跃", 24, 84, Graphics.LEFT  | Graphics.TOP);
				g.setColor(0xFF0000);
				g.drawString("过关条件：", 12, 12, Graphics.LEFT  | Graphics.TOP);
				g.drawString("操作说明：", 12, 42, Graphics.LEFT  | Graphics.TOP);		
			}
			else if (byLevel == 2)
			{
				g.drawString("跳过所有火圈", 24, 26, Graphics.LEFT  | Graphics.TOP);
				g.drawString("射中尽量多的靶子", 24, 40, Graphics.LEFT  | Graphics.TOP);
				g.drawString("数字键 9 -射击", 24, 70, Graphics.LEFT  | Graphics.TOP);
				g.drawString("数字键 7 -跳跃", 24, 84, Graphics.LEFT  | Graphics.TOP);
				g.setColor(0xFF0000);
				g.drawString("过关条件：", 12, 12, Graphics.LEFT  | Graphics.TOP);
				g.drawString("操作说明：", 12, 56, Graphics.LEFT  | Graphics.TOP);	
			}
			else if (byLevel == 3)
			{
				g.drawString("用导航键在时限内", 16, 26, Graphics.LEFT  | Graphics.TOP);
				g.drawString("做出各种体操动作", 16, 40, Graphics.LEFT  | Graphics.TOP);
				g.drawString("游戏中按右功能键", 16, 70, Graphics.LEFT  | Graphics.TOP);
				g.drawString("会提示动作表", 16, 84, Graphics.LEFT  | Graphics.TOP);
				g.setColor(0xFF0000);
				g.drawString("过关条件：", 12, 12, Graphics.LEFT  | Graphics.TOP);
				g.drawString("操作说明：", 12, 56, Graphics.LEFT  | Graphics.TOP);	
			}	
			
			g.setColor(0x000000);
			g.drawString("确定", 0 + 1, 128 - 1, Graphics.LEFT  | Graphics.BOTTOM);
			g.setColor(0xFFFF00);
			g.drawString("确定", 0 + 2, 128 - 2, Graphics.LEFT  | Graphics.BOTTOM);
		}
	}	
	
	private int RunningLoseLife()
	{
		if (iShowTime > 0)
		{
			iShowTime--;
			// The level is rebuilt at 5, while the screen is black, so the fade-in shows the fresh
			// start.
			if (iShowTime == 5)
			{
				// The unlimited-lives value 100 is never decremented.
				if (byLives != 100)
				byLives--;
				reset();
			}
		}
		else
		{
			gameStateNew = 40;
		}
		return -1;
	}	
	
	private void PaintLoseLife(Graphics g, DirectGraphics d2d)
	{
		g.setClip(0, 0, 128, 128);
		if (iShowTime > 16 - 6)
		{
			//Paint In Game
			PaintInGame(g, d2d);	
			
			// Clip Screen
			g.setClip(0, 0, 128, 128);
			d2d.fillPolygon(FrameWork.xPoints, 0, FrameWork.yPoints, 0, 4, 
							((16 - iShowTime) * (17 - iShowTime)) << 27);
		}
		else if (iShowTime > 5)
		{
			// Clip Screen
			g.setColor(0x000000);
			g.fillRect(0, 0, 128, 128);
		}		
		else 
		{		
			// Paint In Game
			PaintInGame(g, d2d);
		
			// Clip Screen
			g.setClip(0, 0, 128, 128);
			d2d.fillPolygon(FrameWork.xPoints, 0, FrameWork.yPoints, 0, 4, iShowTime * (iShowTime - 1) << 27);
		}
	}	
	
	private int RunningGameOver()
	{
		if (iShowTime > 0)
		{
			iShowTime--;
			if (iShowTime == 6)	// Change Pic
			{
				// Loads the final picture while the screen is black, ready for the fade-in that
				// draws imgAll[0].
				FrameWork.imgAll[0] = Resource.getImage(2);
			}
		}
		else
		{
			// Releases the session's arrays and asks the caller for screen 2; this instance cannot
			// play again after this.
			FrameWork.bGameRunning = false;
			byLayerSpeed = null;
			iLayerPosY = null;
			iLayerPosX = null;
			stage = null;
			iHorseRectX = null;
			iHorseRectY = null;
			byHorseRectW = null;
			byHorseRectH = null;
			iSpritePos = null;
			bySpriteType = null;
			bySpriteLayer = null;
			iSpriteRectX = null;
			iSpriteRectY = null;
			bySpriteRectW = null;
			bySpriteRectH = null;
			bySkillTable = null;
			bySkillState = null;
			gameStateNew = 2;	
		}
		return -1;
	}	
	
	private void PaintGameOver(Graphics g, DirectGraphics d2d)
	{
		g.setClip(0, 0, 128, 128);
		if (iShowTime > 16 - 6)
		{
			//Paint In Game
			PaintInGame(g, d2d);
				
			// Clip Screen
			g.setClip(0, 0, 128, 128);
			// The same fade as PaintLoseLife: alpha (16-t)*(17-t) << 27, from 0x10 at t 15 to 0xF0
			// at t 11.
			d2d.fillPolygon(FrameWork.xPoints, 0, FrameWork.yPoints, 0, 4, 
							((16 - iShowTime) * (17 - iShowTime)) << 27);
		}
		else if (iShowTime > 5)
		{
			// Clip Screen
			g.setColor(0x000000);
			g.fillRect(0, 0, 128, 128);
		}		
		else 
		{
			// Paint Background	
			g.setClip(0, 0, 128, 128);
			g.drawImage(FrameWork.imgAll[0], 0, 0, Graphics.LEFT | Graphics.TOP);		
		
			// Clip Screen
			d2d.fillPolygon(FrameWork.xPoints, 0, FrameWork.yPoints, 0, 4, iShowTime * (iShowTime - 1) << 27);
		}
	}
	
	private int RunningGameFinished()
	{
		if (iShowTime > 0)
		{
			iShowTime--;
			if (iShowTime == 6)	// Change Pic
			{
				FrameWork.imgAll[0] = Resource.getImage(2);
			}
		}
		else
		{
			FrameWork.bGameRunning = false;
			byLayerSpeed = null;
			iLayerPosY = null;
			iLayerPosX = null;
			stage = null;
			iHorseRectX = null;
			iHorseRectY = null;
			byHorseRectW = null;
			byHorseRectH = null;
			iSpritePos = null;
			bySpriteType = null;
			bySpriteLayer = null;
			iSpriteRectX = null;
			iSpriteRectY = null;
			bySpriteRectW = null;
			bySpriteRectH = null;
			bySkillTable = null;
			bySkillState = null;
			gameStateNew = 2;			
		}
		return -1;
	}
	
	private void PaintGameFinished(Graphics g, DirectGraphics d2d)
	{
		int[] x = { 8, 120, 120, 8 };
		int[] y = { 8, 8, 104, 104 };
			
		// Frame
		g.setClip(0, 0, 128, 128);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
		
		// The results are drawn on the single tick at 120, which also adds the bonus to the score:
		// with 2 lives left, (2+1)*100 = 300.
		if (iShowTime == 120)
		{
			//Paint In Game
			PaintInGame(g, d2d);
			
			g.setClip(0, 0, 128, 128);
			g.setColor(0xFFFF00);
			g.drawRect(8, 8, 112, 96);
			d2d.fillPolygon(x, 0, y, 0, 4, 0xBFFFFFFF);
			
			g.setColor(0x000000);
			g.drawString("综合评价", 64, 14, Graphics.HCENTER  | Graphics.TOP);
			g.drawString("基础得分", 10, 34, Graphics.LEFT  | Graphics.TOP);
			g.drawString("剩余生命", 10, 50, Graphics.LEFT  | Graphics.TOP);
			g.drawString("总得分", 10, 70, Graphics.LEFT  | Graphics.TOP);
			g.drawString("评价", 10, 90, Graphics.LEFT  | Graphics.TOP);			
			g.setColor(0xFF0000);
			g.drawString(FrameWork.iScore + "", 118, 34, Graphics.RIGHT  | Graphics.TOP);
			if (byLives < 100)
			{
				g.drawString((byLives + 1) * 100 + "", 118, 50, Graphics.RIGHT  | Graphics.TOP);
				FrameWork.iScore += (byLives + 1) * 100;
			}
			else
			{
				g.drawString("0", 118, 50, Graphics.RIGHT  | Graphics.TOP);
			}
			g.drawString(FrameWork.iScore + "", 118, 70, Graphics.RIGHT  | Graphics.TOP);
			
			// Medal bands from the total score: 2000 and above, 1560 and above, 1200 and above,
			// and anything lower.
			if (FrameWork.iScore >= 2000)
			{
				g.setColor(0xFFF600);
				g.drawString("金牌", 118, 90, Graphics.RIGHT  | Graphics.TOP);
			}
			else if (FrameWork.iScore >= 1560)
			{
				g.setColor(0xB5E2EE);
				g.drawString("银牌", 118, 90, Graphics.RIGHT  | Graphics.TOP);
			}
			else if (FrameWork.iScore >= 1200)
			{
				g.setColor(0xFF9600);
				g.drawString("铜牌", 118, 90, Graphics.RIGHT  | Graphics.TOP);
			}
			else
			{
				g.setColor(0x000000);
				g.drawString("谢谢参与", 118, 90, Graphics.RIGHT  | Graphics.TOP);
			}
		}
		else if (iShowTime == 60)
		{
			// Paint In Game
			PaintInGame(g, d2d);
			
			// Clip Screen
			g.setClip(0, 0, 128, 128);
			g.setColor(0xFFFF00);
			g.drawRect(8, 8, 112, 96);
			d2d.fillPolygon(x, 0, y, 0, 4, 0xBFFFFFFF);
			g.setColor(0x000000);
			g.drawString("感谢您的支持", 64, 24, Graphics.HCENTER  | Graphics.TOP);
			g.drawString("我们下届运动会", 64, 38, Graphics.HCENTER  | Graphics.TOP);
			g.drawString("再见!", 64, 52, Graphics.HCENTER  | Graphics.TOP);
			g.drawString("示例工作室  2004.8", 64, 88, Graphics.HCENTER  | Graphics.TOP);
		}
		else if (iShowTime < 20 && iShowTime >= 15)
		{
			//Paint In Game
			PaintInGame(g, d2d);	
			
			// Clip Screen
			g.setClip(0, 0, 128, 128);
			// Fade to black by (20-t)^2 << 27, from 0 at t 20 up to 0xC8 at t 15.
			d2d.fillPolygon(FrameWork.xPoints, 0, FrameWork.yPoints, 0, 4, 
							((20 - iShowTime) * (20 - iShowTime)) << 27);
		}
		else if (iShowTime < 15 && iShowTime > 5)
		{
			// Clip Screen
			g.setColor(0x000000);
			g.fillRect(0, 0, 128, 128);
		}		
		else if (iShowTime <= 5)
		{
			g.setClip(0, 0, 128, 128);
			g.drawImage(FrameWork.imgAll[0], 0, 0, Graphics.LEFT | Graphics.TOP);
			// Clip Screen
			d2d.fillPolygon(FrameWork.xPoints, 0, FrameWork.yPoints, 0, 4, iShowTime * (iShowTime - 1) << 27);
		}
	}	
		
	public boolean CollisionTest(int x1, int y1, byte w1, byte h1,
								int x2, int y2, byte w2, byte h2)
	{
		// Boxes overlap when the distance between their centres is at most half the sum of their
		// sizes on both axes; touching counts. Boxes at x 0 and x 10, both 10 wide, have centres
		// 10 apart, and 10 <= 10 counts as a hit.
		if (Math.abs(x1 + (w1 >> 1) - (x2 + (w2 >> 1))) <= (w1 + w2) >> 1 &&
			Math.abs(y1 + (h1 >> 1) - (y2 + (h2 >> 1))) <= (h1 + h2) >> 1)
		{
			return true;
		}
		return false;
	}
	
	public void reset()
	{	
		// Speeds and resting lines for a fresh start of the current level, used after the level-up
		// screen and after a lost life.
		this.byLayerSpeed[0] = 12;
		this.byLayerSpeed[1] = 10;
		this.byLayerSpeed[2] = 8;
		this.byLayerSpeed[3] = 6;
		this.byLayerSpeed[4] = 4;
		this.byLayerSpeed[5] = 2;
		
		this.iLayerPosY[0] = 110;
		this.iLayerPosX[0] = 0;
		this.iLayerPosY[1] = 95;
		this.iLayerPosX[1] = 0;
		this.iLayerPosY[2] = 86;
		this.iLayerPosX[2] = 0;
		this.iLayerPosY[3] = 73;
		this.iLayerPosX[3] = 0;
		this.iLayerPosY[4] = 58;
		this.iLayerPosX[4] = 0;
		this.iLayerPosY[5] = 50;
		this.iLayerPosX[5] = 0;
		
		this.bJump = false;
		this.bShoot = false;
		this.bPause = false;
		this.bFresh = true;
		this.byLoseLife = 0;
		this.byShootStep = 0;
		this.byCollision = 0;
		this.iCollisionPos = -1;
		this.byTopicType = -1;
		this.iSkill = -1;
		this.iSkillNew = -1;

		this.iStageTime = 0;
		this.bStageEnd = false;
				
		changeHorseState(0);
		if (byLevel == 1)
		{
			// The rider's starting pose depends on the level: 0 in level 1, 1 in level 2 and rest
			// pose 13 in level 3.
			setMainactorState(0);
		}
		else if (byLevel == 2)
		{
			setMainactorState(1);
		}
		else if (byLevel == 3)
		{
			setMainactorState(13);
		}
		setMainactorPos();		
		
		// Slot 0 starts as the type 0 start post at x 64 on layer 2; the other slots start free.
		this.iSpritePos[0] = 64;
        this.bySpriteType[0] = 0;
		this.bySpriteLayer[0] = 2;
		for (int i = 1; i < 6; i++)
        {
			this.iSpritePos[i] = -1;
			this.bySpriteType[i] = -1;
			this.bySpriteLayer[i] = -1;
			this.iSpriteRectX[i] = -1;
			this.iSpriteRectY[i] = -1;
			this.bySpriteRectW[i] = -1;
			this.bySpriteRectH[i] = -1;
		}				
				
		// Levels 1 and 2 rewind their stream and read the first spawn tick. Level 3 sets 1200, so
		// its end post appears when the time runs out.
		if (byLevel < 3)
		{
			stage[byLevel - 1].Reset();
			iStageBuf = stage[byLevel - 1].readInt();
			FrameWork.imgAll[3] = Resource.getImage(7);
			FrameWork.imgAll[4] = Resource.getImage(8);
			FrameWork.imgAll[5] = Resource.getImage(9);
			FrameWork.imgAll[8] = Resource.getImage(12);
		}
		else
		{
			FrameWork.imgAll[3] = Resource.getImage(19);
			FrameWork.imgAll[4] = Resource.getImage(20);
			FrameWork.imgAll[5] = Resource.getImage(21);
			FrameWork.imgAll[8] = Resource.getImage(22);
			iStageBuf = 1200;
		}
		System.gc();
		// Runs at tick 0, so a stream whose first entry is tick 0 spawns at once.
		LoadLevel(byLevel);
	}
	
	public void setMainactorState(int iState)
	{
		this.byMainactorState = (byte)iState;		
		// iState must index the Constant rider tables; every pose number used in this class goes
		// through here.
		this.byMainactorWidth = Constant.MAINACTOR_WIDTH[iState];		
		this.byMainactorHeight = Constant.MAINACTOR_HEIGHT[iState];
	}
	
	public void setMainactorPos()
	{
		// The offset tables hold 35 rider poses for each horse pose, so horse pose 2 with rider
		// pose 13 uses entry 83.
		iMainactorPosX = iHorsePosX + Constant.MAINACTOR_ON_HORSE_EXC_X[byHorseState * 35 + byMainactorState];
		iMainactorPosY = iHorsePosY - Constant.MAINACTOR_ON_HORSE_EXC_Y[byHorseState * 35 + byMainactorState];
	}
	
	public void changeHorseState(int iState)
	{
		setHorseState(iState);
		// Keeps the horse's front edge at x 64 and its feet on layer 1; gallop poses 1 and 2 sit 2
		// px higher.
		iHorsePosX = 64 - this.byHorseWidth;
		iHorsePosY = iLayerPosY[1] - this.byHorseHeight;
		if (iState == 2 || iState == 1)
		{
			iHorsePosY = iHorsePosY - 2;
		}
		setHorseRect();
	}
		
	public void setHorseState(int iState)
	{
		// Changes only the pose and size; callers set the position themselves, as changeHorseState
		// does.
		this.byHorseState = (byte)iState;		
		this.byHorseWidth = Constant.HORSE_WIDTH[iState];		
		this.byHorseHeight = Constant.HORSE_HEIGHT[iState];
	}
	
	public void setHorseRect()
	{
		for (int i = 0; i < 3; i++)
        {
            // The box tables hold 9 horse poses for each of the 3 boxes, so box 2 in pose 4 uses
            // entry 22.
            this.iHorseRectX[i] = iHorsePosX + Constant.HORSE_RECT_EXC_X[i * 9 + byHorseState];
            this.iHorseRectY[i] = iHorsePosY + Constant.HORSE_RECT_EXC_Y[i * 9 + byHorseState];
            this.byHorseRectW[i] = Constant.HORSE_RECT_WIDTH[i * 9 + byHorseState];
            this.byHorseRectH[i] = Constant.HORSE_RECT_HEIGHT[i * 9 + byHorseState];
        }
	}
	
	public void setSpriteRect(int i)
	{
		// Only types 16 to 19 have boxes, using table rows 0 to 3; the ring, type 20, is tested
		// directly in Collision.
		if (bySpriteType[i] <= 15 || bySpriteType[i] >= 20)
		return;
		this.iSpriteRectX[i] = iSpritePos[i] - Constant.SPRITE_RECT_X[bySpriteType[i] - 16];
		this.iSpriteRectY[i] = iLayerPosY[1] - Constant.SPRITE_RECT_Y[bySpriteType[i] - 16];
		this.bySpriteRectW[i] = Constant.SPRITE_RECT_W[bySpriteType[i] - 16];
		this.bySpriteRectH[i] = Constant.SPRITE_RECT_H[bySpriteType[i] - 16];
	}
		
	public void LoadLevel(byte byStage)
	{
		// Spawning waits during a collision and after the end post. Since iStageBuf must equal
		// iStageTime exactly, the stream must list rising ticks.
		if (byCollision != 0)
		{
			// Collision is under proceeding
			return;
		}		
		if (bStageEnd)
		{
			// Stage is nearly end 
			return;
		}		
		if (iStageBuf == iStageTime)
		{
			int i = 0;
			// Finds the first free slot; if all six are taken, iStageBuf moves on one tick so the
			// spawn is tried again next tick.
			while (bySpriteType[i] >= 0)
			{
                i++;
				if (i == 6)
				{
					break;
				}
			}
			if (i < 6)
			{
				if (this.byLevel < 3)
				{
					bySpriteType[i] = stage[byStage - 1].readByte();
				}
				else
				{
					// Level 3
					bySpriteType[i] = 1;
				}
				// Marker 80 spawns nothing: it sets the speeds to 1.5 times the reset values,
				// shows the bubble for 11 ticks and reads the next spawn tick.
				if (bySpriteType[i] == 80)
				{
					bySpriteType[i] = -1;
					iStageBuf = stage[byStage - 1].readInt();
					byLayerSpeed[0] = 18;
					byLayerSpeed[1] = 15;
					byLayerSpeed[2] = 12;
					byLayerSpeed[3] = 9;
					byLayerSpeed[4] = 6;
					byLayerSpeed[5] = 3;
					iTopicTime = 11;
					byTopicType = 1;
				}					
				else 
				{	
					// New sprites start at x 160, beyond the right edge of the 128 px screen.
					iSpritePos[i] = 172 - 12;
					if (bySpriteType[i] > 32 && bySpriteType[i] < 48)	// Targets
					{
						bySpriteLayer[i] = 4;
					}
					else if (bySpriteType[i] == 1)
					{
						bySpriteLayer[i] = 2;
					}
					else	
					{ 
						bySpriteLayer[i] = 1; 
					} 					
					setSpriteRect(i);						
					// Types above 1 are followed by another spawn tick in the stream; an end post
					// stops reading.
					if (bySpriteType[i] > 1)
					{
						iStageBuf = stage[byStage - 1].readInt();
					}
					else
					{
						bStageEnd = true;
					}
				}
			}
			else
			{
				iStageBuf++;
			} 
		}		
	}	
	
	public void PaintMainactor(Graphics g, DirectGraphics d2d)
	{
		// Poses 6 to 9, the crash fall, and 10 to 12, the caught rider, get a rider shadow here.
		if (byMainactorState > 5 && byMainactorState < 13)
		{
			PaintMainactorShadow(g, d2d);	
		}
	
		g.setClip(iMainactorPosX, 
					iMainactorPosY, 
					byMainactorWidth,
					byMainactorHeight);		
		// The sheet index comes from MAINACTOR_PIC_NUM, so a pose can draw from a different image
		// than the others.
		g.drawImage(FrameWork.imgAll[Constant.MAINACTOR_PIC_NUM[byMainactorState]], 
					iMainactorPosX - Constant.MAINACTOR_EXC_X[byMainactorState], 
					iMainactorPosY - Constant.MAINACTOR_EXC_Y[byMainactorState], Graphics.LEFT | Graphics.TOP);	
	}
	
	public void PaintMainactorShadow(Graphics g, DirectGraphics d2d)
	{
		int[] iShadowX = new int[6];
		int[] iShadowY = new int[6];
		
		g.setClip(0, 0, 128, 128);
		if (byMainactorState >= 6 && byMainactorState <= 9)		// Jump Squat
		{				
			// Paint Shadow
			iShadowX[0] = iMainactorPosX - 1;
			// Crash poses cast a flat hexagon 7 to 11 px below layer 1; caught poses cast one
			// centred on layer 1.
			iShadowY[0] = iLayerPosY[1] + 9;
			iShadowX[1] = iMainactorPosX + 5;
			iShadowY[1] = iLayerPosY[1] + 7;
			iShadowX[2] = iMainactorPosX + byMainactorWidth - 5;
			iShadowY[2] = iLayerPosY[1] + 7;
			iShadowX[3] = iMainactorPosX + byMainactorWidth + 1;
			iShadowY[3] = iLayerPosY[1] + 9;
			iShadowX[4] = iMainactorPosX + byMainactorWidth - 5;
			iShadowY[4] = iLayerPosY[1] + 11;
			iShadowX[5] = iMainactorPosX + 5;
			iShadowY[5] = iLayerPosY[1] + 11;
			d2d.fillPolygon(iShadowX, 0, iShadowY, 0, 6, 0x5F000000);
		}		
		if (byMainactorState >= 10 && byMainactorState <= 12)		// Eaten
		{				
			// Paint Shadow
			iShadowX[0] = iMainactorPosX - 1;
			iShadowY[0] = iLayerPosY[1];
			iShadowX[1] = iMainactorPosX + 5;
			iShadowY[1] = iLayerPosY[1] - 2;
			iShadowX[2] = iMainactorPosX + byMainactorWidth - 5;
			iShadowY[2] = iLayerPosY[1] - 2;
			iShadowX[3] = iMainactorPosX + byMainactorWidth + 1;
			iShadowY[3] = iLayerPosY[1];
			iShadowX[4] = iMainactorPosX + byMainactorWidth - 5;
			iShadowY[4] = iLayerPosY[1] + 2;
			iShadowX[5] = iMainactorPosX + 5;
			iShadowY[5] = iLayerPosY[1] + 2;
			d2d.fillPolygon(iShadowX, 0, iShadowY, 0, 6, 0x5F000000);
		}	
	}
	
	public void PaintHorseShadow(Graphics g, DirectGraphics d2d)
	{
		int[] iShadowX = new int[6];
		int[] iShadowY = new int[6];
		
		g.setClip(0, 0, 128, 128);		
		// Each shadow lies flat on layer 1 whatever the horse's height, so it stays on the ground
		// during a jump; the airborne poses use fainter alpha, down to 0x20.
		switch (byHorseState)
		{
			case 0:	// Normal
			{		
				// Body
				iShadowX[0] = iHorsePosX + 4 + 1;
				iShadowY[0] = iLayerPosY[1];
				iShadowX[1] = iHorsePosX + 10 + 1;
				iShadowY[1] = iLayerPosY[1] - 2;
				iShadowX[2] = iHorsePosX + 16;
				iShadowY[2] = iLayerPosY[1] - 2;
				iShadowX[3] = iHorsePosX + 22;
				iShadowY[3] = iLayerPosY[1];
				iShadowX[4] = iHorsePosX + 16;
				iShadowY[4] = iLayerPosY[1] + 2;
				iShadowX[5] = iHorsePosX + 10 + 1;
				iShadowY[5] = iLayerPosY[1] + 2;
				d2d.fillPolygon(iShadowX, 0, iShadowY, 0, 6, 0x5F000000);				
				break;
			}
			case 1:	// Normal Run
			{				
				// Body
				iShadowX[0] = iHorsePosX + 6 + 1;
				iShadowY[0] = iLayerPosY[1];
				iShadowX[1] = iHorsePosX + 12 + 1;
				iShadowY[1] = iLayerPosY[1] - 2;
				iShadowX[2] = iHorsePosX + 22 + 1;
				iShadowY[2] = iLayerPosY[1] - 2;
				iShadowX[3] = iHorsePosX + 28 + 1;
				iShadowY[3] = iLayerPosY[1];
				iShadowX[4] = iHorsePosX + 22 + 1;
				iShadowY[4] = iLayerPosY[1] + 2;
				iShadowX[5] = iHorsePosX + 12 + 1;
				iShadowY[5] = iLayerPosY[1] + 2;
				d2d.fillPolygon(iShadowX, 0, iShadowY, 0, 6, 0x4F000000);
				break;
			}
			case 2:	// Quick Run
			case 7: // Jump
			{				
				// Body
				iShadowX[0] = iHorsePosX + 11 + 1;
				iShadowY[0] = iLayerPosY[1];
				iShadowX[1] = iHorsePosX + 17 + 1;
				iShadowY[1] = iLayerPosY[1] - 2;
				iShadowX[2] = iHorsePosX + 28 + 1;
				iShadowY[2] = iLayerPosY[1] - 2;
				iShadowX[3] = iHorsePosX + 34 + 1;
				iShadowY[3] = iLayerPosY[1];
				iShadowX[4] = iHorsePosX + 28 + 1;
				iShadowY[4] = iLayerPosY[1] + 2;
				iShadowX[5] = iHorsePosX + 17 + 1;
				iShadowY[5] = iLayerPosY[1] + 2;
				d2d.fillPolygon(iShadowX, 0, iShadowY, 0, 6, 0x3F000000);
				break;
			}
			case 3:	// Run
			{				
				// Body
				iShadowX[0] = iHorsePosX + 4;
				iShadowY[0] = iLayerPosY[1];
				iShadowX[1] = iHorsePosX + 10;
				iShadowY[1] = iLayerPosY[1] - 2;
				iShadowX[2] = iHorsePosX + 16;
				iShadowY[2] = iLayerPosY[1];
				iShadowX[3] = iHorsePosX + 10;
				iShadowY[3] = iLayerPosY[1] + 2;
				// Later polygons in this pose reuse the y values left by earlier ones and change
				// only the entries they write.
				d2d.fillPolygon(iShadowX, 0, iShadowY, 0, 4, 0x5F000000);
				
				iShadowX[0] = iHorsePosX + 27;
				iShadowX[1] = iHorsePosX + 33;
				iShadowX[2] = iHorsePosX + 39;
				iShadowX[3] = iHorsePosX + 33;
				d2d.fillPolygon(iShadowX, 0, iShadowY, 0, 4, 0x5F000000); 	
				
				iShadowX[0] = iHorsePosX + 13;
				iShadowX[1] = iHorsePosX + 17;
				iShadowX[2] = iHorsePosX + 26;
				iShadowY[2] = iLayerPosY[1] - 2;
				iShadowX[3] = iHorsePosX + 30;
				iShadowY[3] = iLayerPosY[1];
				iShadowX[4] = iHorsePosX + 26;
				iShadowY[4] = iLayerPosY[1] + 2;
				iShadowX[5] = iHorsePosX + 17;
				iShadowY[5] = iLayerPosY[1] + 2;
				d2d.fillPolygon(iShadowX, 0, iShadowY, 0, 6, 0x3F000000);
				break;
			}
			case 4:	// Jump
			{							
				// Body
				iShadowX[0] = iHorsePosX + 1;
				iShadowY[0] = iLayerPosY[1];
				iShadowX[1] = iHorsePosX + 7;
				iShadowY[1] = iLayerPosY[1] - 2;
				iShadowX[2] = iHorsePosX + 13;
				iShadowY[2] = iLayerPosY[1];
				iShadowX[3] = iHorsePosX + 7;
				iShadowY[3] = iLayerPosY[1] + 2;
				d2d.fillPolygon(iShadowX, 0, iShadowY, 0, 4, 0x3F000000);
		
				iShadowX[0] = iHorsePosX + 10;
				iShadowX[1] = iHorsePosX + 14;
				iShadowX[2] = iHorsePosX + 24;
				iShadowY[2] = iLayerPosY[1] - 2;
				iShadowX[3] = iHorsePosX + 30;
				iShadowY[3] = iLayerPosY[1];
				iShadowX[4] = iHorsePosX + 24;
				iShadowY[4] = iLayerPosY[1] + 2;
				iShadowX[5] = iHorsePosX + 14;
				iShadowY[5] = iLayerPosY[1] + 2;
				d2d.fillPolygon(iShadowX, 0, iShadowY, 0, 6, 0x30000000);
				break;
			}
			case 5:	// Jump(In)
			{								
				// Body
				iShadowX[0] = iHorsePosX + 1;
				iShadowY[0] = iLayerPosY[1];
				iShadowX[1] = iHorsePosX + 7;
				iShadowY[1] = iLayerPosY[1] - 2;
				iShadowX[2] = iHorsePosX + 10;
				iShadowY[2] = iLayerPosY[1] - 2;
				iShadowX[3] = iHorsePosX + 16;
				iShadowY[3] = iLayerPosY[1];
				iShadowX[4] = iHorsePosX + 10;
				iShadowY[4] = iLayerPosY[1] + 2;
				iShadowX[5] = iHorsePosX + 7;
				iShadowY[5] = iLayerPosY[1] + 2;
				d2d.fillPolygon(iShadowX, 0, iShadowY, 0, 6, 0x20000000);
		
				iShadowX[0] = iHorsePosX + 28;
				iShadowY[0] = iLayerPosY[1];
				iShadowX[1] = iHorsePosX + 34;
				iShadowY[1] = iLayerPosY[1] - 2;
				iShadowX[2] = iHorsePosX + 40;
				iShadowY[2] = iLayerPosY[1];
				iShadowX[3] = iHorsePosX + 34;
				iShadowY[3] = iLayerPosY[1] + 2;
				d2d.fillPolygon(iShadowX, 0, iShadowY, 0, 4, 0x20000000);
		
				iShadowX[0] = iHorsePosX + 13;
				iShadowY[0] = iLayerPosY[1];
				iShadowX[1] = iHorsePosX + 17;
				iShadowY[1] = iLayerPosY[1] - 2;
				iShadowX[2] = iHorsePosX + 27;
				iShadowY[2] = iLayerPosY[1] - 2;
				iShadowX[3] = iHorsePosX + 31;
				iShadowY[3] = iLayerPosY[1];
				iShadowX[4] = iHorsePosX + 27;
				iShadowY[4] = iLayerPosY[1] + 2;
				iShadowX[5] = iHorsePosX + 17;
				iShadowY[5] = iLayerPosY[1] + 2;
				d2d.fillPolygon(iShadowX, 0, iShadowY, 0, 6, 0x20000000);
				break;
			}
			case 6:	// Jump(About)
			case 8: // Jump(Fall)
			{				
				// Body
				iShadowX[0] = iHorsePosX + 18;
				iShadowY[0] = iLayerPosY[1];
				iShadowX[1] = iHorsePosX + 24;
				iShadowY[1] = iLayerPosY[1] - 2;
				iShadowX[2] = iHorsePosX + 28;
				iShadowY[2] = iLayerPosY[1] - 2;
				iShadowX[3] = iHorsePosX + 34;
				iShadowY[3] = iLayerPosY[1];
				iShadowX[4] = iHorsePosX + 28;
				iShadowY[4] = iLayerPosY[1] + 2;
				iShadowX[5] = iHorsePosX + 24;
				iShadowY[5] = iLayerPosY[1] + 2;
				d2d.fillPolygon(iShadowX, 0, iShadowY, 0, 6, 0x3F000000);
		
				iShadowX[0] = iHorsePosX;
				iShadowY[0] = iLayerPosY[1];
				iShadowX[1] = iHorsePosX + 6;
				iShadowY[1] = iLayerPosY[1] - 2;
				iShadowX[2] = iHorsePosX + 17;
				iShadowY[2] = iLayerPosY[1] - 2;
				iShadowX[3] = iHorsePosX + 21;
				iShadowY[3] = iLayerPosY[1];
				iShadowX[4] = iHorsePosX + 17;
				iShadowY[4] = iLayerPosY[1] + 2;
				iShadowX[5] = iHorsePosX + 6;
				iShadowY[5] = iLayerPosY[1] + 2;
				d2d.fillPolygon(iShadowX, 0, iShadowY, 0, 6, 0x30000000);
				break;
			}
        }
	}
	
	public int throwDice(int num)
    {
		// Gives a value from 0 to num-1. The remainder of a negative nextInt is negative, so it is
		// made positive: -7 % 2 is -1, giving 1.
		return Math.abs(FrameWork.rnd.nextInt() % num);
    }
	
	private void setSkillTable()
	{
		for (int i = 0; i < 8; i++)
		{
			bySkillState[i] = 0;
		}
		
		// Row numbers are the skill indices used by SKILL_STEP, SKILL_SCORE and SKILL_NAME. Rows
		// hold two to four key codes plus the -1 end, so the longest fills all five columns.
		bySkillTable[0][0] = 2;
		bySkillTable[0][1] = 2;
		bySkillTable[0][2] = -1;
		
		bySkillTable[1][0] = 8;
		bySkillTable[1][1] = 8;
		bySkillTable[1][2] = -1;
		
		bySkillTable[2][0] = 6;
		bySkillTable[2][1] = 2;
		bySkillTable[2][2] = 4;
		bySkillTable[2][3] = -1;
		
		bySkillTable[3][0] = 4;
		bySkillTable[3][1] = 8;
		bySkillTable[3][2] = 6;
		bySkillTable[3][3] = -1;
				
		bySkillTable[4][0] = 6;
		bySkillTable[4][1] = 4;
		bySkillTable[4][2] = 6;
		bySkillTable[4][3] = -1;
		
		bySkillTable[5][0] = 6;
		bySkillTable[5][1] = 2;
		bySkillTable[5][2] = 8;
		bySkillTable[5][3] = 4;
		bySkillTable[5][4] = -1;
		
		bySkillTable[6][0] = 4;
		bySkillTable[6][1] = 8;
		bySkillTable[6][2] = 2;
		bySkillTable[6][3] = 6;
		bySkillTable[6][4] = -1;
		
		bySkillTable[7][0] = 2;
		bySkillTable[7][1] = 6;
		bySkillTable[7][2] = 8;
		bySkillTable[7][3] = 4;
		bySkillTable[7][4] = -1;
	}

	// 由当前动作和新动作组合出连招, 无组合时返回 -1
	private int SynSkill(int iPreSkill, int iNewSkill)
	{
		// Only skills 0 and 1 can lead into a combo: 0 followed by 2, 3, 4, 5 or 6 gives 8, 9, 10,
		// 12 or 13, and 1 followed by 4 or 7 gives 11 or 14.
		switch (iPreSkill)
		{
			case 0:
			{										
				switch (iNewSkill)
				{
					case 2:
					{
						return 8;
					}
					case 3:
					{
						return 9;
					}
					case 4:
					{
						return 10;
					}
					case 5:
					{
						return 12;
					}
					case 6:
					{
						return 13;
					}
				}
				break;
			}
			case 1:
			{				
				if (iNewSkill == 4)
				{
					return 11;
				}
				else if (iNewSkill == 7)
				{
					return 14;
				}
				break;
			}
			default:
			{
				break;
			}			
		}	
		return -1;
	}	
}
