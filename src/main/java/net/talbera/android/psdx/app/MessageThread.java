/*
 * Draws a text banner with a moving dot pattern across mid-screen on its own thread, once per
 * frameDelay, until halted or the game view stops. The static activeId lets one banner draw at a
 * time. start assigns an id and claims the slot if it is free, run claims the slot once it is free
 * and draws only while holding it, and halt releases it. frameDelay is static, so the newest
 * constructor sets the pace for every banner.
 */
package net.talbera.android.psdx.app;

import android.graphics.Canvas;
import android.graphics.Color;

public class MessageThread extends Thread{
    
    private GameView callback;    
    private static int frameDelay;    
    private int scrollOffset;
    private String message;
    private OffscreenBuffer canvasSource = null;   
    private volatile boolean running = false;      
    private int threadId;
    // Shared by all banners, so only one draws at a time.
    private static volatile int activeId = -1;
    private static int nextId = 0;

    public MessageThread(GameView view, OffscreenBuffer renderer,
        int newFrameDelay,String content) {
        
	this.callback = view;
	this.canvasSource = renderer;
	MessageThread.frameDelay = newFrameDelay;   
	this.message = content;
    }

    public void halt() {
        running = false;
		if (activeId == threadId) {
		    activeId = -1;
		}

    }
    
    /**
     * The bar is 30 scaled units high and centered 50 pixels below the screen's middle. Any
     * drawing error is swallowed, but scrollOffset still advances.
     */
    public void drawMessage(CanvasRenderer gc, String str, BitmapBuffer fontBmp) {
        
        if (str != null) {
    	try {
            	gc.setColor(Color.argb(220, 16,16,16));
    	    gc.fillRect(0, (int)(gc.canvas.getHeight()/2 + 50 - 15 * gc.scaleY), gc.canvas.getWidth() , (int)(30 * gc.scaleY));
    	    gc.setColor(Color.WHITE);
    	    if(fontBmp == null){	
        		TextRenderer tr = TextRenderer.create(1912602624);
                                int x = (int) ((gc.canvas.getWidth() - gc.textPaint.measureText(str)) / 2);
                                float baseY = gc.canvas.getHeight()/2 + 50;
                                int y = (int) ((tr.getAscent() - 12.0f) * gc.scaleY + baseY);
                                gc.drawText(str, x, y);
    	    } else {
	            	// Bitmap font path: glyphs advance 7 scaled units and are cut from a grid 16
	            	// cells wide of 8x11 cells, starting at code 32. So 'A' (65) gives cell 33,
	            	// which is column 1, row 2, at source (8, 22).
	            	int x = (int) ((gc.canvas.getWidth() - str.length() * 7 * gc.scaleX) / 2);
	            	int y = (int) (gc.canvas.getHeight()/2 + 50 - 12 * gc.scaleY);
	    		for (int index = 0; index < str.length(); index++) {
	    						int firstCh = ((int)str.charAt(index)) - 32;
	    						gc.drawBuffer(fontBmp, (int)(x + index * 7 * gc.scaleX),y,(int)(8 * gc.scaleX),(int)(11 * gc.scaleY),
	    						firstCh % 16 * 8, firstCh / 16 * 11, 8,11);
	    		}                    	    
    	    }    		
    	    
    	    // 一条渐变的线
    	    int width = 8;
    	    
    	    for(int i=0;i<8;i++) {
    		// The phase scrollOffset/50%8 picks the white dot, with gray one dot behind it and
    		// dark gray two behind. With frameDelay 25, the pattern steps every second frame.
    		if(scrollOffset/50%8 == i)
    		    gc.setColor(Color.WHITE);
    		else if(scrollOffset/50%8 ==(i+1)%8)
    		    gc.setColor(Color.GRAY);
    		else if(scrollOffset/50%8 == (i+2)%8)
    		    gc.setColor(Color.DKGRAY);
    		else
    		    gc.setColor(Color.BLACK);
    	
    	    	gc.fillRect((int)((gc.canvas.getWidth()/2 + (i*width-28) * gc.scaleX)), (int)( gc.canvas.getHeight()/2 + 50 + 8 * gc.scaleY), (int)(5*gc.scaleX), (int)(4*gc.scaleY));
    	    }
    	                
    	    } catch (Exception ex) {
    	    }

             scrollOffset += frameDelay;
             if(scrollOffset < 0) {
                 scrollOffset = 0;
             }        
 
        }
    }

    
    public void run () {

    	MathUtils.resetTimer();	
    	BitmapBuffer fontBmp = null;
    	CanvasRenderer gc =canvasSource.createRenderer();
	// If the font bitmap cannot load, fontBmp stays null and drawMessage uses paint-based text
	// instead.
	try {
	     fontBmp = new BitmapBuffer(AssetLoader.loadBitmap(callback.context,"IMG", 13));
	} catch (Exception ex) {
	}
    	
        while (running) {
    	    if (activeId == -1) {
    	    	    activeId = threadId;
    	    }
            
            if (activeId == threadId) {
            	gc.lockCanvas();
            	// Copies the offscreen image to the locked screen canvas, then points gc.canvas at
            	// it so drawMessage draws on top. The original canvas is restored before posting.
            	gc.drawBufferToLocked();         
        	Canvas mainCanvas = gc.canvas;
        	gc.canvas = gc.lockedCanvas;       
        	if (gc.canvas != null) 
        		drawMessage(gc, message, fontBmp);
              gc.canvas = mainCanvas;
              gc.unlockAndPost(true);
            }

            MathUtils.sleep(frameDelay);
            // stop sign      
            if (callback.isStopped() ) {        	
               break;
            }
        } 
        // A thread that ends of itself lets the next banner draw.
        halt();
        if (fontBmp != null) {
            fontBmp.recycle();
        }        
    }
    
    public void start() {

            // The id is set before super.start, so run never sees a stale one.
            this.threadId = nextId;
            nextId += 1;

            if (this.activeId == -1) {
                this.activeId = this.threadId;
            }

    	    this.scrollOffset = 0;
            running = true;
	    super.start();

    }

}
