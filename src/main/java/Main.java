import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet //クラス(MIDlet)を継承
{
	private Display display = Display.getDisplay(this); //Displayの取得
    	private FrameWork frameWork = new FrameWork(this,display); 
	private Thread runner;

	protected void startApp() //アプリ開始時
	{
    		// Runs the FrameWork loop on its own thread so startApp returns promptly, and a new
    		// thread is made on each call.
    		runner = new Thread(frameWork); //ゲームループ開始
		display.setCurrent(frameWork);
		runner.start();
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
