import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet //クラス(MIDlet)を継承
{
	private Display display = Display.getDisplay(this); //Displayの取得
    	private FrameWork frameWork = new FrameWork(this,display); 
	private Thread runner;

	protected void startApp() //アプリ開始時
	{
    		// Runs the FrameWork loop on its own thread so startApp returns promptly. The thread is
    		// made on the first call only, since startApp is called again after each pauseApp.
		display.setCurrent(frameWork);
		if (runner == null)
		{
			runner = new Thread(frameWork); //ゲームループ開始
			runner.start();
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional) //終了時
	{
		// Tells the platform the MIDlet has finished, so destroyApp always ends the application.
		notifyDestroyed();
		
	}

}
