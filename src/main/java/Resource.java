/*
 * Reads a whole stage file from the JAR into a byte array and hands it out in order through a
 * cursor that readByte and readInt advance and Reset rewinds to zero. getImage separately loads a
 * numbered PNG from the JAR root and returns null if it cannot be read.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Resource{
	InputStream res;
	int dataSize;
	byte data[];
	private int index;
	public Resource(int stageNum)
	{
		// 一度読み捨ててサイズを数え、もう一度開いて読み込む
		try{		
		res = this.getClass().getResourceAsStream("/stage/" + stageNum + ".stg");
		dataSize = 0;
			
		while( res.read() != -1 ) 
			dataSize++;	
			data = new byte[dataSize];
			res.close();
		}catch (IOException ex ){}

		try{
			res = this.getClass().getResourceAsStream("/stage/" + stageNum + ".stg" );
			// readFully reads on until the buffer is full, as one read call may fill only part.
			new DataInputStream(res).readFully( data );
			res.close();
		}catch(IOException e){}	
		index = 0;
	}
	
	public void Reset()
	{
		index = 0;
	}


	public static Image getImage(int id){
	Image image = null;
		try 
		{
		image = Image.createImage("/" + id + ".png");
		}
		catch(IOException e){
			System.out.println("Didn't open a image file" + id);
		}
		return image;
	}


	public int readInt() // 2バイトをビッグエンディアンの符号なし値として読む
	{
		int r = 0;
		int a = 0;
		int b = 0;
		
		// Adding 256 and masking turns a signed byte into 0 to 255, so bytes 0x01 and 0xF4 give
		// a=1 and b=244, and r=500.
		a = data[index    ]+256 &0xff;
		b = data[index + 1]+256 &0xff;
		r = b + (a * 256);
		index += 2;
		return r;
	}

	public byte readByte()
	{
		byte r;
		r =data[index];
		index++;
		return r;
	}
	
}
