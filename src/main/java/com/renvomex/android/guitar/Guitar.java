/*
 * Draws six guitar strings over a tiled fretboard on a SurfaceView, with either a three-fret chord
 * diagram with finger dots or a dark sound hole, and turns touches into string picks for an
 * OnStringPickListener. onLayout derives string spacing and sizes from the screen's physical
 * density, and onDraw reads them together with the frets and firstFret set by setCurrentChord and
 * the pick times from setSoundTimes. A thread started in surfaceCreated redraws about every 50 ms
 * until surfaceDestroyed clears ok and joins it; setSoundTimes interrupts its sleep so a new pick
 * shows at once. Before setCurrentChord the frets are null and only a black screen is drawn.
 */
package com.renvomex.android.guitar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class Guitar extends SurfaceView implements Runnable, SurfaceHolder.Callback {

	private Chord currentChord;
	/**
	 * Fret shown in the first diagram column; volatile because the draw thread reads it.
	 */
	volatile int firstFret;
	private float FRETBOARD_WIDTH;
	private Bitmap fretboardBitmap;
	private Bitmap fretBitmap;
	private Bitmap[] stringBitmaps;
	private float INTERSTRING_DISTANCE;
	private float DIAGRAM_FRET_WIDTH;
	private float DIAGRAM_FINGER_RADIUS;
	private Paint diagramLinePaint;
	private Paint diagramFingerPaint;
	private Paint fretNumberPaint;
	private Paint shadowPaint;
	private Paint vibShadowPaint;
	private Paint mouthPaint;
	private Paint mouthBorderPaint;
	private float[] stringsY;
	/**
	 * Thicknesses in dp, turned into pixels in place by init.
	 */
	private float[] stringThicknesses = {2, 3, 4, 5, 6, 7};
	/**
	 * Milliseconds a string keeps vibrating after its pick time.
	 */
	private long soundDuration;
	private Paint translucentPaint;
	private Paint moreTranslucentPaint;
	private Paint crossPaint;
	private float CROSS_POSITION;
	private float CROSS_ARM_LENGTH;
	private boolean invertedLayout;
	private boolean showDiagram;
	private boolean hitPicking;
	private boolean leftHanded;

	// current pointer index
	public static int pi;
	private final static int MAX_NUM_POINTERS = 5;
	/**
	 * Last Y seen per pointer; -1 means there is no earlier position, so the first move only
	 * records Y.
	 */
	public float[] downAt;
	
	/**
	 * Latest pick time per string in milliseconds, compared with the clock in onDraw.
	 */
	private long[] soundTimes;

	private OnStringPickListener onStringPickListener;
	volatile int[] frets;
	/**
	 * Keeps the draw loop in run going; set in surfaceCreated and cleared in surfaceDestroyed.
	 */
	private volatile boolean ok = false;
	SurfaceHolder holder;
	Thread th;

	public Guitar(Context context) {
		super(context);

		init();
	}

	public Guitar(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		init();
	}

	public Guitar(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);

		init();
	}

	public void setHitPicking(boolean hitPicking) {
		this.hitPicking = hitPicking;
	}

	public void setShowDiagram(boolean showDiagram) {
		this.showDiagram = showDiagram;
	}

	public void setInvertedLayout(boolean invertedLayout) {
		this.invertedLayout = invertedLayout;
	}

	public void setSoundDuration(long soundDuration) {
		this.soundDuration = soundDuration;
	}
	
	public void setLeftHanded(boolean leftHanded) {
		this.leftHanded = leftHanded;
	}
	
	private void init() {
		downAt = new float[MAX_NUM_POINTERS];
		for(int i = 0; i<downAt.length; i++) {
			downAt[i] = -1;
		}
		
		// Index i of stringBitmaps is drawn for string i, so its order must match stringsY and
		// stringThicknesses.
		stringBitmaps = new Bitmap[6];
		stringBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.s1);
		stringBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.s2);
		stringBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.s3);
		stringBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.s4);
		stringBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.s5);
		stringBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.s6);
		
		fretboardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fretboard);
		fretBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fret);

		soundTimes = new long[6];

		translucentPaint = new Paint();
		translucentPaint.setAlpha(128);
		moreTranslucentPaint = new Paint();
		moreTranslucentPaint.setAlpha(64);

		crossPaint = new Paint();
		crossPaint.setARGB(192, 255, 0, 0);

		diagramLinePaint = new Paint();
		diagramLinePaint.setARGB(128, 255, 255, 64);

		diagramFingerPaint = new Paint();
		diagramFingerPaint.setStyle(Paint.Style.FILL);
		diagramFingerPaint.setARGB(192, 0, 192, 0);
		diagramFingerPaint.setAntiAlias(true);

		fretNumberPaint = new Paint();
		fretNumberPaint.setTextAlign(Paint.Align.CENTER);
		fretNumberPaint.setTypeface(Typeface.DEFAULT_BOLD);
		fretNumberPaint.setARGB(255, 192, 192, 192);
		fretNumberPaint.setAntiAlias(true);

		shadowPaint = new Paint();
		shadowPaint.setARGB(128, 0, 0, 0);

		vibShadowPaint = new Paint();
		vibShadowPaint.setARGB(96, 0, 0, 0);

		mouthPaint = new Paint();
		mouthPaint.setAntiAlias(true);
		mouthPaint.setStyle(Paint.Style.FILL);
		mouthPaint.setARGB(255, 0, 0, 0);

		mouthBorderPaint = new Paint();
		mouthBorderPaint.setAntiAlias(true);
		mouthBorderPaint.setARGB(100, 0, 0, 0);
		
		stringsY = new float[6];

		DisplayMetrics dm = getResources().getDisplayMetrics();
		for(int i = 0; i<6; i++) {
			stringThicknesses[i] = stringThicknesses[i]*dm.density;
		}

		// Registers this view for surface callbacks, which start and stop the draw thread.
		holder = this.getHolder();
		holder.addCallback(this);

	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		// EXACTLY and AT_MOST both take the offered size; only UNSPECIFIED falls back to 100 px.
		switch (widthMode) {
		case MeasureSpec.EXACTLY:
			width = widthSize;
			break;
		case MeasureSpec.AT_MOST:
			width = widthSize;
			break;
		case MeasureSpec.UNSPECIFIED:
		default:
			width = 100;
			break;
		}

		switch (heightMode) {
		case MeasureSpec.EXACTLY:
			height = heightSize;
			break;
		case MeasureSpec.AT_MOST:
			height = heightSize;
			break;
		case MeasureSpec.UNSPECIFIED:
		default:
			height = 100;
			break;
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		float xdpcm = dm.xdpi/2.54f;
		float ydpcm = dm.ydpi/2.54f;

		// Spacing is a sixth of the height, capped at 1.5 cm; e.g. height 600 and ydpi 254 give
		// 100 px per cm, so min(100, 150) = 100.
		INTERSTRING_DISTANCE = Math.min(height/6, 1.5f*ydpcm);
		DIAGRAM_FRET_WIDTH = Math.min(width/4, 3f*xdpcm);
		DIAGRAM_FINGER_RADIUS = Math.min(INTERSTRING_DISTANCE, DIAGRAM_FRET_WIDTH)/3;
		CROSS_POSITION = 0.5f*DIAGRAM_FINGER_RADIUS;
		CROSS_ARM_LENGTH = 0.75f*DIAGRAM_FINGER_RADIUS;
		// The fretboard band is 5.5 spacings tall, slightly less than the 6 spacings the strings
		// take.
		FRETBOARD_WIDTH = 5.5F*INTERSTRING_DISTANCE;

		diagramLinePaint.setStrokeWidth(DIAGRAM_FRET_WIDTH/20);
		crossPaint.setStrokeWidth(0.4f*DIAGRAM_FINGER_RADIUS);
		fretNumberPaint.setTextSize(1.2f*DIAGRAM_FINGER_RADIUS);

		// Centres the six strings vertically: with height 600 and spacing 100, upper is 50 and the
		// strings sit at 50 to 550.
		float upper = (height - 6*INTERSTRING_DISTANCE)/2 + INTERSTRING_DISTANCE/2;

		for(int i = 0; i<6; i++) {
			// The inverted layout puts string 0 at the bottom, which detectStringPick compensates
			// for.
			if(invertedLayout) {
				stringsY[i] = upper + (5-i)*INTERSTRING_DISTANCE;
			} else {
				stringsY[i] = upper + i*INTERSTRING_DISTANCE;
			}
		}
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		canvas.drawColor(Color.BLACK);

		if(this.frets != null) {

			long now = System.currentTimeMillis();
			int fretTop = (int)(height - FRETBOARD_WIDTH)/2;
			int fretBottom = (int)(height + FRETBOARD_WIDTH)/2;

			// Tiles the fretboard bitmap as squares of FRETBOARD_WIDTH across the whole width; the
			// float step is cast back to int by the compound assignment.
			for(int x = 0; x<width; x+=FRETBOARD_WIDTH) {
				Rect dst = new Rect(x, fretTop, x+(int)FRETBOARD_WIDTH, fretBottom);
				canvas.drawBitmap(fretboardBitmap, null, dst, null);
			}

			if(showDiagram) {
				// Three fret bars split the diagram into fret columns starting at firstFret;
				// left-handed mode mirrors every x about the right edge.
				for(int i = 1; i<=3; i++) {
					int x = (int)(i*DIAGRAM_FRET_WIDTH);
					if(leftHanded) x = width-1-x;
					int fw = (int)(DIAGRAM_FRET_WIDTH/12);
					Rect dst = new Rect(x-fw/2, fretTop, x-fw/2+fw, fretBottom);
					canvas.drawBitmap(fretBitmap, null, dst, null);
				}
			}
			else {
				// The sound hole's radius is 1.45 times half the band, with its left edge one
				// diagram fret width in; the black rectangle covers the board from its centre to
				// the far edge.
				float r = 1.45f*FRETBOARD_WIDTH/2;
				float border = r/50;
				if(leftHanded) {
					canvas.drawCircle(width-(DIAGRAM_FRET_WIDTH+r), height/2, r, mouthPaint);
					mouthBorderPaint.setStrokeWidth(border);
					canvas.drawCircle(width-(DIAGRAM_FRET_WIDTH+r-border), height/2, r, mouthBorderPaint);
					canvas.drawRect(0, fretTop, width-(DIAGRAM_FRET_WIDTH+r), fretBottom, mouthPaint);
				}
				else {
					canvas.drawCircle(DIAGRAM_FRET_WIDTH+r, height/2, r, mouthPaint);
					mouthBorderPaint.setStrokeWidth(border);
					canvas.drawCircle(DIAGRAM_FRET_WIDTH+r-border, height/2, r, mouthBorderPaint);
					canvas.drawRect(DIAGRAM_FRET_WIDTH+r, fretTop, width, fretBottom, mouthPaint);
				}
			}

			for(int i = 0; i<6; i++) {

				int dy = (int)stringThicknesses[i]/2;
				long dt = now - soundTimes[i];
				// All shadows drop by half the thickest string's width, so every string casts the
				// same offset.
				float shadowOffsetY = stringThicknesses[5]*0.5f;

				Paint p;

				// A string at rest draws once over its shadow; muted strings (X) are drawn
				// fainter.
				if(dt > soundDuration) {
					Rect dst = new Rect(0, (int)stringsY[i] - dy, width, (int)stringsY[i] - dy + (int)stringThicknesses[i]);
					dst.top += shadowOffsetY;
					dst.bottom += shadowOffsetY;
					if(frets[i] == ChordInfo.X) p = moreTranslucentPaint; else p = translucentPaint;
					canvas.drawRect(dst, p);
					dst.top -= shadowOffsetY;
					dst.bottom -= shadowOffsetY;
					if(frets[i] == ChordInfo.X) p = translucentPaint; else p = null;
					canvas.drawBitmap(stringBitmaps[i], null, dst, p);

				} else {

					// vibrating string: two copies drawn apart, converging as the sound fades
					int offsetY = 1+(int)(0.5f*stringThicknesses[i] - (now - soundTimes[i])*(0.5f*stringThicknesses[i])/soundDuration);
					Rect dst1 = new Rect(0, (int)stringsY[i] - dy - offsetY, width, (int)stringsY[i] - dy - offsetY + (int)stringThicknesses[i]);						
					Rect dst2 = new Rect(0, (int)stringsY[i] - dy + offsetY, width, (int)stringsY[i] - dy + offsetY + (int)stringThicknesses[i]);
					if(frets[i] != ChordInfo.X) {
						Rect middle = new Rect(dst1.left, dst1.top, dst1.right, dst2.bottom);
						middle.top += shadowOffsetY;
						middle.bottom += shadowOffsetY;
						canvas.drawRect(middle, moreTranslucentPaint);
					}
					if(frets[i] == ChordInfo.X) p = moreTranslucentPaint; else p = translucentPaint;
					canvas.drawBitmap(stringBitmaps[i], null, dst1, p);
					canvas.drawBitmap(stringBitmaps[i], null, dst2, p);
				}

				// Muted strings get a red cross near the nut end; d is 2 arm lengths beyond x so
				// the cross is as wide as it is tall.
				if(frets[i] == ChordInfo.X) {
					int x = (int)CROSS_POSITION;
					int d = (int)(CROSS_POSITION+2*CROSS_ARM_LENGTH);
					if(leftHanded) {
						x = width-1-x;
						d = width-1-d;
					}
					canvas.drawLine(x, stringsY[i]-CROSS_ARM_LENGTH, d, stringsY[i]+CROSS_ARM_LENGTH, crossPaint);
					canvas.drawLine(x, stringsY[i]+CROSS_ARM_LENGTH, d, stringsY[i]-CROSS_ARM_LENGTH, crossPaint);
				} else if(showDiagram) {
					// Open strings (fret 0 or below) get no finger dot.
					if(frets[i] < 1) continue;
					// The dot sits in the middle of its fret column counted from firstFret; e.g.
					// firstFret 1 and fret 3 give 2.5 fret widths.
					int x = (int)(DIAGRAM_FRET_WIDTH/2 + (frets[i]-firstFret)*DIAGRAM_FRET_WIDTH);
					if(leftHanded) x = width-1-x;
					canvas.drawCircle(x, stringsY[i], DIAGRAM_FINGER_RADIUS, diagramFingerPaint);
				}
			}

			// The start fret is labelled under the first column only when the diagram does not
			// begin at fret 1.
			if(showDiagram && firstFret != 1) {
				int x = (int)(DIAGRAM_FRET_WIDTH/2.0f);
				if(leftHanded) x = width-1-x;
				canvas.drawText(Integer.toString(firstFret), x, height-6, fretNumberPaint);
			}
		}

	}

	public void setOnStringPickListener(OnStringPickListener onStringPickListener) {
		this.onStringPickListener = onStringPickListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {

		// Without a listener the touch is not consumed, so the event stays available to other
		// views.
		if(onStringPickListener == null || pi >= MAX_NUM_POINTERS) return false;

		switch(e.getAction()) {

		// In slide mode each move checks which strings lie between the previous and current Y,
		// then keeps the new Y for the next move.
		case MotionEvent.ACTION_MOVE:
			if(!hitPicking) {
				float y = e.getY();
				if(downAt[pi] >= 0) detectStringPick(downAt[pi], y);
				downAt[pi] = y;
			}
			break;

		// Only ACTION_DOWN and ACTION_MOVE do anything; other actions are still consumed.
		case MotionEvent.ACTION_DOWN:
			downAt[pi] = e.getY();
			if(hitPicking) detectHitStringPick(downAt[pi]);
			break;
		}

		return true;
	}

	private void detectHitStringPick(float y) {

		// Half the spacing, so neighbouring half-open bands touch without overlapping and a tap
		// picks at most one string.
		int tolerance = (int) (Math.abs(stringsY[0] - stringsY[1])/2);

		for(int i = 0; i<6; i++) {

			if(y < stringsY[i] + tolerance && y >= stringsY[i] - tolerance) {
				// Strings 0 to 2 report direction 0 and strings 3 to 5 direction 1.
				if(i<3) onStringPickListener.onStringPick(i, 0); 
				else onStringPickListener.onStringPick(i, 1);
			}
		}
	}

	private void detectStringPick(float y1, float y2) {

		boolean pickedUp;

		// One move can cross several strings; each is reported in index order. E.g. y1 40, y2 60
		// with a string at 50 is a downward crossing, direction 0.
		for(int i = 0; i<6; i++) {

			if(y1 < stringsY[i] && y2 >= stringsY[i]) {
				pickedUp = false;
			} else if(y1 > stringsY[i] && y2 <= stringsY[i]) {
				pickedUp = true;
			} else continue;

			// Flipping keeps the reported direction tied to the string order, since the inverted
			// layout reverses the y order.
			if(invertedLayout) pickedUp = !pickedUp;

			if(pickedUp) onStringPickListener.onStringPick(i, 1); 
			else onStringPickListener.onStringPick(i, 0);
		}

	}

	public void setCurrentChord(Chord ch) {

		this.currentChord = ch;
		frets = this.currentChord.getFrets();
		// 10 caps the start fret: min only takes fretted values below it, and max starts at 1.
		firstFret = 10;

		int min = firstFret;
		int max = 1;

		for(int i = 0; i<frets.length; i++) {
			if(frets[i] >= 1 && frets[i] < min) min = frets[i];
			if(frets[i] > max) max = frets[i];
		}

		// Chords within frets 2 to 4 are shown from fret 1, e.g. {X,X,4,4,4,2}; {X,5,7,7,6,5}
		// starts at 5 and {X,3,2,0,1,0} at 1.
		if(min == 2 && max <= 4) min = 1;
		if(min < firstFret) firstFret = min;
	}

	public void setSoundTimes(long[][] times) {
		for(int i = 0; i<6; i++) {
			// The later of each string's two times drives its vibration.
			soundTimes[i] = Math.max(times[i][0], times[i][1]);
		}
		// Wakes the draw thread from its sleep so the new pick is drawn at once; an interrupt
		// outside the sleep makes the next sleep end straight away.
		if(th != null) th.interrupt();
	}

	public void run() {
		while(ok) {
			// Draws only while the surface is valid; lockCanvas and unlockCanvasAndPost must be
			// paired around each frame.
			if(holder.getSurface().isValid()) {
				Canvas canvas = holder.lockCanvas();
				onDraw(canvas);
				holder.unlockCanvasAndPost(canvas);
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		ok = true;
		th = new Thread(this);
		th.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing ok and joining stops the draw thread before the surface is released; the
		// NullPointerException catch covers th not being set.
		ok = false;
		try {
			th.join();
		} catch (InterruptedException e1) {
		} catch (NullPointerException e) {
		}
	}

}
