/*
 * Runs a 128 by 128 pixel game screen as a state machine, with the current state in frameState and
 * a requested next state in frameStateNew. A worker thread loops over Init, a 100 ms sleep and
 * Running. Init applies a pending state change and that state's setup, Running advances the timers
 * and the state's logic, and repaint then makes paint draw the current state. The key callbacks
 * map raw codes to digit-style codes in iKeyPressed and let the menus request state changes. In
 * the game state, ticks, painting and keys are handed to a MoMoHorse object, which reads and
 * writes public fields of this class.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameWork extends FullCanvas implements Runnable{
  /**
   * Kept so the exit state can call destroyApp on it.
   */
  private Main main;
  Display display;                 //显示设备
  public static Random rnd;
  Sound sound_background;
  /**
   * Tone data that the constructor gives to the Sound object in FORMAT_TONE; the exit state drops
   * the reference.
   */
  public byte[] tone_background = {
    0x02,0x4A,0x3A,0x40,0x04,0x00,(byte)0xE5,0x1A,(byte)0x83,(byte)0x90,
    0x21,0x04,(byte)0x95,(byte)0x81,0x08,0x15,(byte)0x81,0x48,0x15,(byte)0x81,
    0x08,0x19,(byte)0x81,0x08,0x17,(byte)0x81,0x08,0x17,(byte)0x81,0x58,
    0x17,(byte)0x81,0x06,0x10,(byte)0x82,(byte)0x8A,0x34,(byte)0x94,0x12,0x72,
    0x04,0x20,0x6A,0x04,0x20,0x66,0x04,0x20,0x56,0x04,0x20,0x5E,
    0x04,0x20,(byte)0x83,(byte)0x90,0x21,0x04,(byte)0x95,(byte)0x81,0x08,0x15,
    (byte)0x81,0x48,0x15,(byte)0x81,0x08,0x19,(byte)0x81,0x08,0x17,(byte)0x81,
    0x08,0x17,(byte)0x81,0x58,0x17,(byte)0x81,0x06,0x10,(byte)0x82,0x0E,0x35,
    0x24,(byte)0xA0,0x52,0x04,0x20,0x5E,0x04,0x20,0x55,(byte)0xA4,0x18,0x42,
    0x05,0x60,0x42,0x06,(byte)0xA0,0x42,0x06,(byte)0xA0,0x66,0x06,(byte)0xA0,
    0x42,0x0A,0x25,0x02,0x10,0x49,(byte)0xC8,0x10,(byte)0x81,(byte)0xC8,0x1B,(byte)0x81,
    (byte)0xC8,0x10,(byte)0x81,0x58,0x10,(byte)0x81,(byte)0xA8,0x10,(byte)0x81,(byte)0xA8,
    0x19,(byte)0x81,(byte)0xA8,0x10,(byte)0x82,(byte)0x89,0x40,(byte)0x84,0x12,0x71,
    0x04,0x18,0x56,0x04,0x20,0x65,(byte)0x84,0x20,0x5E,0x05,0x58,0x41,
    (byte)0x85,0x50,0x41,(byte)0x85,0x60,0x42,0x05,0x60,0x42,0x05,0x60,0x42,
    0x05,0x60,0x42,0x05,0x60,0x00
  };
  /**
   * Loop flag for run; only the exit state clears it, and the thread ends after that pass.
   */
  public boolean bRunning;
  /**
   * Set when the menu backdrop must be drawn again; PaintMenu clears it after one draw, so later
   * frames draw only the box and labels over the previous picture.
   */
  public boolean bRefresh;
  /**
   * Tick counter that Running advances once per call; it is reset to 0 on every state change.
   */
  public static int iClock;
  /**
   * Countdown in ticks, used by the legal screen (from 66) and by the prepare screen to time the
   * cheat messages.
   */
  public static int iShowTime;
  /**
   * Requested state, written by key handlers and Running; only Init copies it into frameState at
   * the start of the next pass, so a change always lands on a tick boundary.
   */
  private int frameStateNew;
  public int frameState;//0:版权声明   1:加载界面   2:游戏准备   3:主菜单  4:游戏中  6：游戏简介   8:退出   9:选关
  public static int iScore;
  public boolean bSound;                       //当前游戏音效
  public boolean bSoundRunning;
  /**
   * One-byte buffer for record 1, kept so the sound toggle can rewrite it without loading it
   * again.
   */
  public byte[] data;
  /**
   * Y position of the first help line; it starts at 96 and moves up 2 pixels per tick.
   */
  public int iTextTop;
  public boolean bStop;
  public boolean bKeyPress;        //是否有键在按，按下为true，弹起时为false
  /**
   * Ticks the current key has been held; passing 5 emits one repeat and restarts the count.
   */
  public int iKeyTick;
  public static int iKeyPressed;         //存储当前按键
  public static int iKeyRepeated;        //存储Repeated
  /**
   * Index 0 makes New Game open stage selection; index 1 is set by the second sequence; both only
   * ever go from false to true.
   */
  public boolean[] bCheat;
  /**
   * How many entries of each cheat sequence have been matched in a row.
   */
  public byte[] byCheatNum;
  /**
   * Fourteen image slots: slot 0 holds the full-screen backdrop of the current state and is
   * replaced in states 0, 1 and 4; slot 1 is the second legal image; LoadResources fills slots 2
   * to 13.
   */
  public static Image[] imgAll;
  /**
   * Corners of the whole 128 by 128 screen, used with fillPolygon to wash the screen in one ARGB
   * colour.
   */
  public static int[] xPoints={0,128,128,0};
  public static int[] yPoints={0,0,128,128};
  public MoMoHorse mmh;
  public static Record gameRecord;
  public int iLoadingSteps;
  public int iLoadingStep;
  public int iLoading;
  /**
   * Highlighted row, 1 to 4, shared by the main menu and stage select; entering either one resets
   * it to 1.
   */
  public byte bySelectMenu;
  public byte byMenuType;
  /**
   * True once a MoMoHorse exists; it decides whether menus resume or exit, and whether the game
   * picture is drawn behind them.
   */
  public static boolean bGameRunning;

  public FrameWork(Main main,Display display) {
    this.display=display;
    this.main=main;
    // Starting at -1 with 0 requested makes the first Init call run the legal-screen setup.
    frameState=-1;
    frameStateNew=0;
    bKeyPress=false;
    iKeyTick=0;
    iKeyPressed=0;
    iKeyRepeated=0;
    imgAll=new Image[14];
    bCheat=new boolean[2];
    byCheatNum=new byte[2];
    bCheat[0]=false;
    byCheatNum[0]=0;
    bCheat[1]=false;
    byCheatNum[1]=0;
    gameRecord=new Record("MoMoHorse");
    bSoundRunning=false;
    sound_background=new Sound(tone_background,Sound.FORMAT_TONE);
    sound_background.init(tone_background,Sound.FORMAT_TONE);
    sound_background.setGain(255);
    // Record 1 holds one byte: 1 means sound on, any other value means off. If the record is
    // missing it is created with sound on.
    data=gameRecord.loadRecord(1);
    if(data==null){
      data=new byte[1];
      data[0]=1;
      bSound=true;
      gameRecord.saveRecord(1,data);
    }
    else{
      if(data[0]==1){
        bSound=true;
      }
      else{
        bSound=false;
      }
    }
    bGameRunning=false;
    bRunning=true;
  }
  /**
   * Each pass is one tick: Init applies any change requested during the last tick, then Running
   * runs the state and requests a repaint.
   */
  public void run(){
    while(bRunning){
      Init();
      try{
        Thread.sleep(100);
      }catch(InterruptedException ie){}
      Running();
    }
  }
  public void Init(){                                            //状态变化时执行
    // While in game this runs on every tick, before the change check, so the game object gets the
    // call even on ticks with no state change.
    if(frameState==4&&mmh!=null){
      mmh.Init();
    }
    if (frameStateNew==frameState){
      return;
    }
    // The new state starts with a clock of 0 and no pending key or repeat.
    iClock=0;
    iKeyTick=0;
    iKeyPressed=0;
    iKeyRepeated=0;
    switch(frameStateNew){
      case 0:
        iShowTime=66;
        imgAll[0]=Resource.getImage(0);
        imgAll[1]=Resource.getImage(1);
        break;
      case 1:
        iLoadingSteps=13;
        iLoadingStep=0;
        iLoading=0;
        break;
      case 2:
        iShowTime=0;
        break;
      case 3:
        //初始化选择菜单
        bySelectMenu=1;
        bRefresh=true;
        sound_background.stop();
        bSoundRunning=false;
        break;
      case 4:
        // Only the first entry builds the game. Later entries, such as resuming from a menu, keep
        // the existing MoMoHorse, and the menus reset its fields directly when a new game is
        // chosen.
        if(!bGameRunning){
          rnd=new Random();
          // Slot 0's backdrop is replaced and the old image dropped before gc runs, so its memory
          // can be reclaimed before the game object is built.
          imgAll[0]=Resource.getImage(18);
          System.gc();
          mmh=new MoMoHorse(this);mmh.Init();
          bGameRunning=true;
        }
        break;
      case 6:
        iTextTop=96;
        bStop=false;
        break;
      case 9:
        //初始化选择菜单
        bySelectMenu=1;
        break;
    }
    // frameState changes only after setup, so paint keeps drawing the old state until the new one
    // has its images and fields.
    frameState=frameStateNew;
  }
  public void Running(){
    int newState=-1;
    // Values run 0 to 2520, and 2520 wraps back to 0.
    if(iClock<2520){
      iClock++;
    }else{
      iClock=0;
    }
    // While a key is held, every sixth tick copies it into iKeyRepeated; it is cleared again
    // before repaint, so a repeat exists only during the Running call that produced it.
    if(bKeyPress){
      iKeyTick++;
      if(iKeyTick>5){
        iKeyRepeated=iKeyPressed;
        iKeyTick=0;
      }
    }
    switch(frameState){
      case 0:
        newState=RunningLegal();
        break;
      case 1:
        // Loading runs entirely in this one call on the worker thread; all 13 progress steps and
        // image loads finish before the state moves to 2.
        LoadResources();
        // Slot 0 becomes the backdrop that the prepare, menu and help screens draw when no game
        // exists.
        imgAll[0]=Resource.getImage(2);
        System.gc();
        newState=2;
        break;
      case 2:
        newState=RunningGamePrepare();
        break;
      case 4:
        newState=mmh.Running();
        break;
      case 6:
        // From 96 at 2 pixels per tick, 296 unpaused ticks pass before -496. There, the last of
        // the 31 lines, spaced 16 pixels, sits at -16, off screen, and the menu takes over;
        // pausing halts the count.
        if(iTextTop>-496){
          if(!bStop){
            iTextTop-=2;
          }
          newState=-1;
        }else{
          newState=3;
        }
        break;
      case 8:
        // iClock was reset on entry, so shutdown happens on the 11th tick in this state.
        if(iClock>10){
          if(!bGameRunning&&mmh!=null){
            mmh=null;
          }
          imgAll=null;
          tone_background=null;
          bRunning=false;
          main.destroyApp(true);
        }
        break;
    }
    if(newState!=-1) frameStateNew=newState;
    iKeyRepeated=0;
    repaint();
  }
  /**
   * Only states with a case here are drawn; the exit state draws nothing.
   */
  protected void paint(Graphics g){
    DirectGraphics dg=DirectUtils.getDirectGraphics(g);
    switch(frameState){
      case 0:
        PaintLegal(g,dg);
        break;
      case 1:
        PaintLoading(g,dg);
        break;
      case 2:
        PaintGamePrepare(g,dg);
        break;
      case 4:
        mmh.paint(g,dg);
        break;
      case 3:
        PaintMenu(g,dg);
        break;
      case 6:
        PaintIntroduction(g,dg);
        break;
      case 9:
        PaintSelectStage(g,dg);
        break;
    }
  }
  public void keyPressed(int keyCode){
    int gameAction = super.getGameAction(keyCode);
    // Only the first press of a hold records the raw code and starts the repeat timer; the
    // mappings below still override iKeyPressed on every press.
    if(!bKeyPress){
      iKeyTick=0;
      bKeyPress=true;
      iKeyPressed=keyCode;
      iKeyRepeated=0;
    }
    //方向键映射为数字键值
    switch(gameAction){
      case Canvas.UP:iKeyPressed=2;break;
      case Canvas.LEFT:iKeyPressed=4;break;
      case Canvas.RIGHT:iKeyPressed=6;break;
      case Canvas.DOWN:iKeyPressed=8;break;
      case Canvas.GAME_A:iKeyPressed=7;break;
      case Canvas.GAME_B:iKeyPressed=9;break;
    }
    //右软键为3，左软键为10
    switch(keyCode){
      case -7:iKeyPressed=3;break;
      case -6:iKeyPressed=10;break;
      case -4:iKeyPressed=6;break;
      case -3:iKeyPressed=4;break;
      case -2:iKeyPressed=8;break;
      case -1:iKeyPressed=2;break;
    }
    switch(frameState){
      case 0:
        // A key press ends the countdown early, so the next tick moves on to loading.
        if(iKeyPressed!=-1){
          iShowTime=0;
        }
        break;
      case 2:
        // Subtracting KEY_NUM0 turns the number keys into 0 to 9, the values the cheat sequences
        // hold; KEY_NUM7 gives 7.
        OnKeyPressedGamePrepare(keyCode-Canvas.KEY_NUM0);
        break;
      case 3:
        OnKeyPressedMenu();
        break;
      case 4:
        mmh.keyPressed();
        break;
      case 6:
        if(iKeyPressed==10){
            frameStateNew=3;//返回
        }else if(iKeyPressed==3){
          if(bStop){
            bStop=false;
          }else{
            bStop=true;
          }
        }
        break;
      case 9:
        OnKeyPressedSelectStage();
        break;
    }
  }
  public void keyReleased(int keyCode){
    // The same mapping runs again, so iKeyPressed holds the released key's mapped code while
    // mmh.keyReleased runs; any release then ends the hold, even if another key is still down.
    int gameAction = super.getGameAction(keyCode);
    switch(gameAction){
      case Canvas.UP:iKeyPressed=2;break;
      case Canvas.LEFT:iKeyPressed=4;break;
      case Canvas.RIGHT:iKeyPressed=6;break;
      case Canvas.DOWN:iKeyPressed=8;break;
      case Canvas.GAME_A:iKeyPressed=7;break;
      case Canvas.GAME_B:iKeyPressed=9;break;
    }
    switch(keyCode){
      case -7:iKeyPressed=3;break;
      case -6:iKeyPressed=10;break;
      case -4:iKeyPressed=6;break;
      case -3:iKeyPressed=4;break;
      case -2:iKeyPressed=8;break;
      case -1:iKeyPressed=2;break;
    }
    if(frameState==4){
      mmh.keyReleased();
    }
    if(bKeyPress){
      iKeyTick=0;
      bKeyPress=false;
      iKeyPressed=0;
      iKeyRepeated=0;
    }
  }
  /**
   * Counts iShowTime down one per tick and returns 1, the loading state, once it reaches 0; -1
   * keeps the legal screen.
   */
  private int RunningLegal(){
    if(iShowTime>0){
      iShowTime--;
    }else return 1;
    return -1;
  }
  /**
   * Ranges of iShowTime: 61 to 65 fade in the first image, 41 to 60 show it, 36 to 40 fade to
   * white, 31 to 35 are white, 26 to 30 fade in the second image, 6 to 25 show it, 1 to 5 fade to
   * white, and 0 draws nothing. An overlay's alpha comes from n(n+1)<<27, where only the low five
   * bits of the product reach the top byte, so alpha is the product times 8 modulo 256.
   */
  private void PaintLegal(Graphics g,DirectGraphics dg){
    g.setClip(0,0,128,128);
    if(iShowTime>60){
      g.drawImage(imgAll[0],0,0,Graphics.TOP|Graphics.LEFT);
      // At 65 the product is 5*6=30, giving alpha 0xF0, almost solid white; at 61 it is 1*2=2,
      // giving 0x10, so the image shows through more each tick.
      dg.fillPolygon(xPoints,0,yPoints,0,4,
                     ((iShowTime-60)*(iShowTime-59)<<27)+0xFFFFFF);
    }else if(iShowTime>40){
      g.drawImage(imgAll[0],0,0,Graphics.TOP|Graphics.LEFT);
    }else if(iShowTime>35){
      g.drawImage(imgAll[0],0,0,Graphics.TOP|Graphics.LEFT);
      // Reverse of the fade-in: at 40 the product 1*2 gives alpha 0x10, and at 36 the product 5*6
      // gives 0xF0.
      dg.fillPolygon(xPoints,0,yPoints,0,4,
                     ((41-iShowTime)*(42-iShowTime)<<27)+0xFFFFFF);
    }else if(iShowTime>30){
      g.setColor(0xFFFFFF);
        g.fillRect(0,0,128,128);
    }else if(iShowTime>25){
      g.drawImage(imgAll[1],13,10,Graphics.TOP|Graphics.LEFT);
      dg.fillPolygon(xPoints,0,yPoints,0,4,
                     ((iShowTime-25)*(iShowTime-24)<<27)+0xFFFFFF);
    }else if(iShowTime>5){
      g.drawImage(imgAll[1],13,10,Graphics.TOP|Graphics.LEFT);
    }else if(iShowTime>0){
      g.drawImage(imgAll[1],13,10,Graphics.TOP|Graphics.LEFT);
      // At 5 the alpha is 0x10 and at 1 it is 0xF0, ending almost white before the state changes.
      dg.fillPolygon(xPoints,0,yPoints,0,4,
                     ((6-iShowTime)*(7-iShowTime)<<27)+0xFFFFFF);
    }
  }

  private void PaintLoading(Graphics g,DirectGraphics dg){
    g.setColor(0xffffff);
    g.fillRect(0,0,128,128);
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_ITALIC,Font.SIZE_SMALL));

    g.setColor(0x000000);
    g.drawString("正在加载",64,62,Graphics.HCENTER|Graphics.BOTTOM);
    g.drawRect(12,66,104,13);
    
    // Clipping to the filled width means the yellow label shows only over the filled part, so more
    // of it appears as the bar grows; at 0 none is drawn.
    g.setClip(14,67,iLoading,11);
    g.setColor(0xc8ffff);
    g.fillRect(14,68,iLoading,10);
    g.setColor(0xffff00);
    g.drawString("示例工作室",64,67,Graphics.HCENTER|Graphics.TOP);
  }
  /**
   * Called once per loading step by LoadResources; the repaint only asks for a redraw.
   */
  public void LoadingRefresh(){
      iLoadingStep++;
      // With 13 steps the bar width reaches 100, which fits the 104-wide frame.
      iLoading=iLoadingStep*100/iLoadingSteps;
      repaint();
  }
  public void LoadResources(){
    LoadingRefresh();
    // Twelve images: slot i takes resource i+4, so slots 2 to 13 get resources 6 to 17; with the
    // call above that makes 13 steps, matching iLoadingSteps.
    for(int i=2;i<14;i++){
      LoadingRefresh();
      imgAll[i]=Resource.getImage(i+4);
    }
  }
  /**
   * When the countdown lands on a multiple of 10 it is forced to 0. The life message's 20 runs
   * from 19 down to 11 and then stops at 10, instead of entering the 1 to 9 range of the level
   * message, whose 10 runs from 9 down to 0. This screen never changes state by itself; only a key
   * leaves it.
   */
  private int RunningGamePrepare(){
    if(iShowTime>0){
      iShowTime--;
      if(iShowTime%10==0){
        iShowTime=0;
      }
    }
    return -1;
  }
  private void PaintGamePrepare(Graphics g,DirectGraphics dg){
    g.setClip(0,0,128,128);
    g.drawImage(imgAll[0],0,0,Graphics.TOP|Graphics.LEFT);
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_ITALIC,Font.SIZE_SMALL));
    if(iShowTime>0&&iShowTime<10){
      // Each label is drawn black at an offset of 1, then yellow at 2, giving a drop shadow; the
      // menus use the same pattern.
      g.setColor(0x000000);
      g.drawString("所有关卡开启!",1,1,Graphics.TOP|Graphics.LEFT);
      g.setColor(0xffff00);
      g.drawString("所有关卡开启!",2,2,Graphics.TOP|Graphics.LEFT);
    }else if(iShowTime>10&&iShowTime<20){
      g.setColor(0x000000);
      g.drawString("获得无限生命!",1,1,Graphics.TOP|Graphics.LEFT);
      g.setColor(0xffff00);
      g.drawString("获得无限生命!",2,2,Graphics.TOP|Graphics.LEFT);
    }
    g.setColor(0x000000);
    g.drawString("菜单",1,127,Graphics.BOTTOM|Graphics.LEFT);
    g.setColor(0xffff00);

    g.drawString("菜单",2,126,Graphics.BOTTOM|Graphics.LEFT);
  }
  /**
   * Each sequence in Constant must end with -1. A matching digit advances the index, and a -1 at
   * the new index completes the sequence. A wrong digit restarts at 0 without being tried as a new
   * first digit. A completed sequence is not checked again.
   */
  private void OnKeyPressedGamePrepare(int keyCode){
    if(!bCheat[0]){
      if(keyCode==Constant.CHEAT_LEVEL[byCheatNum[0]]){
        byCheatNum[0]++;
        if(Constant.CHEAT_LEVEL[byCheatNum[0]]==-1){
          bCheat[0]=true;
          iShowTime=10;
        }
      }else{
        byCheatNum[0]=0;
      }
    }
    if(!bCheat[1]){
      if(keyCode==Constant.CHEAT_LIFE[byCheatNum[1]]){
        byCheatNum[1]++;
        if(Constant.CHEAT_LIFE[byCheatNum[1]]==-1){
          bCheat[1]=true;
          iShowTime=20;
        }
      }else{
        byCheatNum[1]=0;
      }
    }
    // The left soft key leaves for the main menu.
    if(iKeyPressed==10){
        frameStateNew=3;//返回
    }
  }
  private void PaintMenu(Graphics g,DirectGraphics dg){
    g.setClip(0,0,128,128);
    // With a game in progress, the backdrop is the game's own picture, so the menu appears over
    // the paused game.
    if(bRefresh){
      bRefresh=false;
      if(!bGameRunning){
        g.drawImage(imgAll[0],0,0,Graphics.TOP|Graphics.LEFT);
      }else{
        mmh.PaintInGame(g,dg);
      }
    }
    // The left label differs on the sound row. Moving onto or off row 3 sets bRefresh, because
    // labels are drawn over the previous frame without clearing it.
    if(bySelectMenu!=3){
      g.setColor(0x000000);
      g.drawString("确定",1,127,Graphics.BOTTOM|Graphics.LEFT);
      g.setColor(0xffff00);
      g.drawString("确定",2,126,Graphics.BOTTOM|Graphics.LEFT);
    }else{
      g.setColor(0x000000);
      g.drawString("修改",1,127,Graphics.BOTTOM|Graphics.LEFT);
      g.setColor(0xffff00);
      g.drawString("修改",2,126,Graphics.BOTTOM|Graphics.LEFT);
    }
    if(!bGameRunning){
      g.setColor(0x000000);
      g.drawString("退出",127,127,Graphics.BOTTOM|Graphics.RIGHT);
      g.setColor(0xffff00);
      g.drawString("退出",126,126,Graphics.BOTTOM|Graphics.RIGHT);
    }else{
      g.setColor(0x000000);
      g.drawString("返回",127,127,Graphics.BOTTOM|Graphics.RIGHT);
      g.setColor(0xffff00);
      g.drawString("返回",126,126,Graphics.BOTTOM|Graphics.RIGHT);
    }
    g.setColor(0x000000);
    g.fillRect(37,32,54,64);
    g.setColor(0xffff00);
    g.drawRect(36,31,56,65);
    g.setColor(0x707070);
    g.fillRect(90,32,2,64);
    g.fillRect(37,46,54,2);
    g.fillRect(37,62,54,2);
    g.fillRect(37,78,54,2);
    g.fillRect(37,94,54,2);
    g.setColor(0xffff00);
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_ITALIC,Font.SIZE_SMALL));
    g.drawString("新游戏",64,33,Graphics.HCENTER|Graphics.TOP);
    g.drawString("帮  助",64,49,Graphics.HCENTER|Graphics.TOP);
    g.drawString("音效",46,65,Graphics.TOP|Graphics.LEFT);
    if(bSound){
      g.drawString("开",70,65,Graphics.TOP|Graphics.LEFT);
    }else{
      g.drawString("关",70,65,Graphics.TOP|Graphics.LEFT);
    }
    g.drawString("退  出",64,81,Graphics.HCENTER|Graphics.TOP);
    
    g.setColor(0xc0c0c0);
    // The expression bySelectMenu-1<<4 parses as (bySelectMenu-1)<<4, since subtraction binds
    // tighter than a shift: row 3 gives 32+32=64, the top of the third 16-pixel row.
    g.fillRect(37,32+(bySelectMenu-1<<4),54,16);
    g.setColor(0xffff00);
    // The selected text is drawn again one pixel right and down, on top of the grey bar.
    switch(bySelectMenu){
      case 1:
        g.drawString("新游戏",65,34,Graphics.HCENTER|Graphics.TOP);
        break;
      case 2:
        g.drawString("帮  助",65,50,Graphics.HCENTER|Graphics.TOP);
        break;
      case 3:
        g.drawString("音效",47,66,Graphics.TOP|Graphics.LEFT);
        if(bSound){
          g.drawString("开",71,66,Graphics.TOP|Graphics.LEFT);
        }else{
          g.drawString("关",71,66,Graphics.TOP|Graphics.LEFT);
        }
        break;
      case 4:
        g.drawString("退  出",65,82,Graphics.HCENTER|Graphics.TOP);
        break;
    }
  }

    private void OnKeyPressedMenu(){
    // Up (2) and down (8) wrap between rows 1 and 4, the right soft key (3) exits or resumes, and
    // the left soft key (10) acts on the row.
    switch(iKeyPressed){
      case 2:
        if(bySelectMenu==3){
          bRefresh=true;
        }
        if(bySelectMenu>1){
          bySelectMenu--;
        }else{
          bySelectMenu=4;
        }
        if(bySelectMenu==3){
          bRefresh=true;
        }
        break;
      case 8:
        if(bySelectMenu==3){
          bRefresh=true;
        }
        if(bySelectMenu<4){
          bySelectMenu++;
        }else{
          bySelectMenu=1;
        }
        if(bySelectMenu==3){
          bRefresh=true;
        }
        break;
      case 3:
        if(!bGameRunning){
          frameStateNew=8;
        }else{
          // Music restarts only when resuming with sound on; entering the menu stopped it.
          if(bSound){
            sound_background.setGain(240);
            sound_background.play(0);
            bSoundRunning=true;
          }
          frameStateNew=4;                                      //返回游戏
        }
        break;
      case 10:
        // Without the level cheat, New Game starts at level 0. If a game object exists, its score,
        // lives, level and state are reset here, because Init builds only the first one.
        if(bySelectMenu==1){
            if(!bCheat[0]){
                if(bGameRunning){
                    iScore=0;
                    mmh.byLives=2;
                    mmh.byLevel=0;
                    mmh.gameStateNew=41;
                    mmh.gameState=41;
                    mmh.iShowTime=31;
                }
                frameStateNew=4;
            }else{
                frameStateNew=9;
            }
        }else if(bySelectMenu==2){
          frameStateNew=6;
        }else if(bySelectMenu==3){
          // The new setting goes to record 1 at once, so the constructor reads it on the next
          // start.
          if(bSound){
            bSound=false;
            data[0]=0;
            gameRecord.saveRecord(1,data);
          }else{
            bSound=true;
            data[0]=1;
            gameRecord.saveRecord(1,data);
          }
        }else{
            frameStateNew=8;
        }
        break;
    }
  }
    private void PaintSelectStage(Graphics g,DirectGraphics dg){
        g.setClip(0,0,128,128);
        g.setColor(0x000000);
        g.fillRect(37,32,54,64);
        g.setColor(0xffff00);
        g.drawRect(36,31,56,65);
        g.setColor(0x707070);
        g.fillRect(90,32,2,64);
        g.fillRect(37,46,54,2);
        g.fillRect(37,62,54,2);
        g.fillRect(37,78,54,2);
        g.fillRect(37,94,54,2);
        g.setColor(0xffff00);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_ITALIC,Font.SIZE_SMALL));
        g.drawString("标准障碍",64,33,Graphics.HCENTER|Graphics.TOP);
        g.drawString("骑马射箭",64,49,Graphics.HCENTER|Graphics.TOP);
        g.drawString("马背体操",64,65,Graphics.HCENTER|Graphics.TOP);
        g.drawString("回主菜单",64,81,Graphics.HCENTER|Graphics.TOP);

        g.setColor(0xc0c0c0);
        g.fillRect(37,32+(bySelectMenu-1<<4),54,16);
        g.setColor(0xffff00);
        switch(bySelectMenu){
          case 1:
            g.drawString("标准障碍",65,34,Graphics.HCENTER|Graphics.TOP);
            break;
          case 2:
            g.drawString("骑马射箭",65,50,Graphics.HCENTER|Graphics.TOP);
            break;
          case 3:
            g.drawString("马背体操",65,66,Graphics.HCENTER|Graphics.TOP);
            break;
          case 4:
            g.drawString("回主菜单",65,82,Graphics.HCENTER|Graphics.TOP);
            break;
       }
    }
    private void OnKeyPressedSelectStage(){
        // Rows wrap as in the main menu. Rows 1 to 3 start a game at level row-1, so row 3 gives
        // level 2; row 4 returns to the main menu.
        switch(iKeyPressed){
          case 2:
            if(bySelectMenu>1){
              bySelectMenu--;
            }else{
              bySelectMenu=4;
            }
            break;
          case 8:
            if(bySelectMenu<4){
              bySelectMenu++;
            }else{
              bySelectMenu=1;
            }
            break;
          case 3:
            if(!bGameRunning){
              frameStateNew=8;
            }else{
              frameStateNew=4;                                      //返回游戏
            }
            break;
          case 10:
            if(bySelectMenu<4){
                if(bSoundRunning){
                    sound_background.stop();
                    bSoundRunning=false;
                }
              if(bGameRunning){
                iScore=0;
                mmh.byLives=2;
                mmh.byLevel=(byte)(bySelectMenu-1);
                mmh.gameStateNew=41;
                mmh.gameState=41;
                mmh.iShowTime=31;
              }
              frameStateNew=4;
            }else{
              frameStateNew=3;
            }
            break;
        }
    }
  private void PaintIntroduction(Graphics g,DirectGraphics dg){
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_ITALIC,Font.SIZE_SMALL));
    g.setClip(0,0,128,128);
    if(!bGameRunning){
      g.drawImage(imgAll[0],0,0,Graphics.TOP|Graphics.LEFT);
    }else{
      mmh.PaintInGame(g,dg);
    }
    // A black wash at alpha 0x90 dims the backdrop or paused game so the help text stands out.
    dg.fillPolygon(xPoints,0,yPoints,0,4,0x90000000);
    int iLineTop=0;
    int iAlpha=0x00;
    // Constant.HELP_INFO needs at least 31 lines. Each line sits 16 pixels below the previous one,
    // starting from iTextTop, and only lines with a top from 1 to 99 are drawn, leaving the bottom
    // rows for the soft-key labels.
    for(byte i=0;i<31;i++){
      iLineTop=iTextTop+i*16;

      if(iLineTop>0&&iLineTop<100){
        //靠近上下边缘的文字逐渐变暗
        if(iLineTop<16){
            // Fades the top edge: at iLineTop 1 the alpha is 16, and at 15 it is 240.
            iAlpha=iLineTop<<4;
        }else if(iLineTop<=84){
            iAlpha=0xff;
        }else{
            // Fades the bottom edge: at iLineTop 85 the alpha is 15<<4 = 240, and at 99 it is 16.
            // Lines at 100 or more are not drawn at all.
            iAlpha=(100-iLineTop)<<4;
        }
        g.setGrayScale(iAlpha);
        g.drawString(Constant.HELP_INFO[i],4,iLineTop,Graphics.TOP|Graphics.LEFT);
      }
    }
      g.setColor(0xffffff);
      g.drawString("确定",2,126,Graphics.BOTTOM|Graphics.LEFT);
      // The right label shows what the right soft key will do next: resume when paused, pause when
      // scrolling.
      if(bStop){
        g.drawString("继续滚动",126,126,Graphics.BOTTOM|Graphics.RIGHT);
      }else{
        g.drawString("停止滚动",126,126,Graphics.BOTTOM|Graphics.RIGHT);
      }
  }
}
