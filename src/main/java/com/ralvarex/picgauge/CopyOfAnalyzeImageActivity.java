/*
 * Lets the user bring in a belt photo from the camera or the gallery, chosen by the "imageMode"
 * extra, and shows it in a zoomable view. Pressing the analyze button captures the view, takes a
 * central strip, and sweeps gray thresholds to find those giving exactly the rib count set on the
 * slider. It then re-thresholds at the median match, boxes each rib, and turns the average rib
 * height into a width using the known rib spacing. The width lights one of three LEDs and, when a
 * network is connected, is uploaded in a background task. ribCount comes from the slider, and the
 * measurement fields are filled before the upload task copies them.
 */
package com.ralvarex.picgauge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class CopyOfAnalyzeImageActivity extends Activity {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the camera and
	 * gallery replies apart by them.
	 */
	private static final int CAMERA_PIC_REQUEST = 1337;
	private static final int GALLERY_REQUEST_CODE = 1338;
	
	private RibOverlayImageView ribOverlayView;
	private Button btnAnalyzeImage;
	private ImageZoomView imageView;
	private ImageView resultImage;
	private ImageView LED_01;
	private ImageView LED_02;
	private ImageView LED_03;	
	private SeekBar sbRibSlider;
	
	/**
	 * Set only by the slider as progress + 2, and compared with the contour count at each
	 * threshold.
	 */
	private int ribCount;
	/**
	 * Written by MeasureContours and copied by PostMeasurement when it is created: units per
	 * pixel, the averaged width, and 0, 1, 2 or -1 for green, yellow, red or none.
	 */
	private float scaleFactor;
	private float avgRibWidth;
	private int ribResult;
	
	/**
	 * Preferences file the upload task reads the stored "guid" from.
	 */
	private static final String PREFS_NAME = "PICgaugePrefs";
	
	//Define Rib Spacing for Belt
	private static float RIB_SPACING = 0.14f;
	
	//Define Rib Thresholds for Red/Yellow/Green Status Light 
	private static float RIB_WIDTH_GREEN 	= 0.056f; // >= green, full life remaining
	/**
	 * A width from 0.05 up to but not including 0.056 gets the yellow light.
	 */
	private static float RIB_WIDTH_RED	 	= 0.05f; // < red, replace belt immediately
	
 	/** Called when the activity is first created. */
 	@Override
 	public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.analyze_image);
 		
 		imageView = (ImageZoomView)findViewById(R.id.imageToAnalyze);
 		resultImage = (ImageView)findViewById(R.id.imageResult);
 		ribOverlayView = (RibOverlayImageView)findViewById(R.id.ribOverlayImageView1);
 		
 		LED_01 = (ImageView)findViewById(R.id.LEDImage01);
 		LED_02 = (ImageView)findViewById(R.id.LEDImage02);
 		LED_03 = (ImageView)findViewById(R.id.LEDImage03);
 		
 		// Without extras no picture is requested, but the listeners are still set up below.
 		Bundle extras = getIntent().getExtras();
 		if (extras != null) {
 			String value = extras.getString("imageMode");
 			
 			TextView modeText = (TextView)findViewById(R.id.txtContourCount);
 			
 			if (value.equals("LoadImage")) {
 				// load photo from directory
 				/** Trigger the load photo intent from device */
 				Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,"Select Picture"), GALLERY_REQUEST_CODE);  
 				modeText.setText("Load Image from Gallery");
 			} else {
 				if (value.equals("NewImage")) {
 					// take photo from camera
     				/** Trigger the camera intent from device */
     				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
     				startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
     				modeText.setText("New Image from Camera");
 				} else {
 					modeText.setText("Unknown Mode");
 				}
 			}
 		} 
 		
 		addListenerOnButtons();
 	}
	
 	/**
 	 * The current picture, kept so it can be recycled when a new one replaces it.
 	 */
 	private Bitmap photo;

	/**
	 * Renders the view at its layout-param size into a new ARGB bitmap. It relies on those params
	 * holding pixel sizes, and it re-lays the view at the origin before drawing, so the capture is
	 * whatever the view draws at that moment.
	 */
	public static Bitmap loadBitmapFromView(ImageView v) {
	    int width = v.getLayoutParams().width;
	    int height = v.getLayoutParams().height;
	    Bitmap b = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888);
	    v.layout(0, 0, width, height);
	    Canvas c = new Canvas(b);
	    v.draw(c);
	    return b;
	}
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        // A cancelled pick leaves the current photo in place.
        if (resultCode == RESULT_OK) {
        	// Frees the previous picture before it is replaced, and takes it from the view, which
        	// would otherwise draw it recycled.
        	if(photo != null) {
        		photo.recycle();
        		imageView.setImageBitmap(null);
        	}
        	
        	if (requestCode == CAMERA_PIC_REQUEST) {
        		// load from camera: without an output uri, the camera may give no intent at all, or a
        		// small picture in the "data" extra instead of a uri
        		Uri selectedImageUri = data == null ? null : data.getData();
        		Bitmap thumbnail = data == null ? null : (Bitmap) data.getParcelableExtra("data");
		    	if (selectedImageUri != null) { 
		    		try {
		    			
		    			// On failure the exception is only printed and the view stays cleared.
		    			photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);

		    			imageView.setImageBitmap(photo);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
    	    	} else if (thumbnail != null) {
    	    		photo = thumbnail;
    	    		imageView.setImageBitmap(photo);
    	    	}
        	} else if (requestCode == GALLERY_REQUEST_CODE) {  	
		    	// load from gallery
		    	Uri selectedImageUri = data.getData();
		    	if (selectedImageUri != null) { 
		    		try {
		    			
		    			photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
		    			
		    			// Every gallery image is resized to exactly 1536 x 1152, whatever its
		    			// aspect ratio.
		    			photo = Bitmap.createScaledBitmap(photo, 1536, 1152 , true);
		    			
		    			Log.i("PICgauge",photo.getWidth() + ", " + photo.getHeight());
		    			imageView.setImageBitmap(photo);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
    	    	}		    		        	
        	}
        }
    }

	public void addListenerOnButtons() {
 		btnAnalyzeImage = (Button) findViewById(R.id.btnAnalyzeImage);
 		 
		//Run image processing
		btnAnalyzeImage.setOnClickListener(new View.OnClickListener() { 
		public void onClick(View v) {							
			// The button toggles: when the result is hidden it analyzes, otherwise it hides the
			// result and grays the lights.
			if (resultImage.getVisibility() == View.INVISIBLE) {

				ArrayList<Integer> alThreshold = new ArrayList<Integer>();
				
				// Contours with an area of 50 pixels or less count as noise, both here and in the
				// final pass.
				double minContourArea = 50;
				
				TextView txtContourCount = (TextView)findViewById(R.id.txtContourCount);
	    									   
				Bitmap viewBitmap = loadBitmapFromView(imageView).copy(Bitmap.Config.ARGB_8888,false);
				
				int viewWidth = viewBitmap.getWidth(); 
				int viewHeight = viewBitmap.getHeight();
				
				// Keeps the middle third of the width and the central three quarters of the
				// height. For a 900 x 1200 capture that is x 300 to 600 and y 150 to 1050.
				Bitmap  bmp32 = Bitmap.createBitmap(viewBitmap, viewWidth / 3, viewHeight/8, viewWidth/3, viewHeight*3/4);
					
				Mat mGray = new Mat();
	
				Mat mRgba = Utils.bitmapToMat(bmp32);
				
				// Converting to one channel gives Imgproc.threshold a single gray value per pixel.
				Imgproc.cvtColor(mRgba, mGray, Imgproc.COLOR_RGB2GRAY, 0);
				
				List<Mat> contours;
				
				int contourCount;
				int idx;
				
				// collect every threshold that yields exactly the selected number of ribs
				for(int i = 64; i < 192; i++)  {
					
					contourCount = 0;
					
					// This tries 128 thresholds, 64 to 191, and finds contours in full each time.
					contours = FindContours(mGray, i);
					
					for(idx = 0; idx < contours.size(); idx++)
					{
						if(Imgproc.contourArea(contours.get(idx)) > minContourArea)
							contourCount++;
					}
					
					if(contourCount == ribCount) {
						alThreshold.add(i);
					} 
				}
				
				// With no match nothing is measured, and the lights stay gray.
				if (alThreshold.isEmpty()) {
					txtContourCount.setText("Contours: 0(0)");
					return;
				}
				
				// Matching thresholds are ascending, so this picks the median. With 5 matches it
				// takes index 2.
				int medianPos = alThreshold.size()/2;
	    	  	int medianThreshold = alThreshold.get(medianPos);
	    	  	
	    	  	Log.d("medianPosition","Position = " + medianPos);
	    	  	Log.d("medianThreshold","Threshold = " + medianThreshold);
	    	  	
	    	  	// Finds the contours again at the chosen threshold, since the sweep keeps none of
	    	  	// them.
	    	  	contours = FindContours(mGray, medianThreshold);
				
				List<Mat>filteredContours = new ArrayList<Mat>();
				
				contourCount = 0;
				
				for(idx = 0; idx < contours.size(); idx++) {
		    		
					List<Point> goodpoints = new ArrayList<Point>(5);
					
					Mat contour = contours.get(idx);
					
					double contourarea = Imgproc.contourArea(contour);
					
					Log.d("testFindContoursArea","Contour Area = " + contourarea);
					
					if(contourarea > minContourArea) {
						filteredContours.add(contour); 
					
						int num = (int)contour.total();
		
						// Contour points come as interleaved x, y ints, so the buffer holds two
						// values per point and the loop below rebuilds Points from pairs.
						int[] buff = new int[num *2];
						
						contour.get(0, 0, buff);
						
						int q = 0;

						while (q < num *2 ){
							Point p = new Point( buff[q], buff[q+1]);
								q += 2;
								goodpoints.add(p);
						}
		
						// Draws each rib's bounding box in green onto the cropped color Mat that
						// becomes the result image.
						Core.rectangle(mRgba,Imgproc.boundingRect(goodpoints).br(),Imgproc.boundingRect(goodpoints).tl(),new Scalar(0,255,0,255));
						
						contourCount++;
					}
				}
				
				// Shows the ribs found and, in brackets, how many thresholds matched.
				txtContourCount.setText("Contours: " + contourCount + "(" + alThreshold.size() + ")" );
				
				//Measure the average contour size
				MeasureContours(filteredContours, RIB_SPACING);
				
				//Display Results on Screen
				Bitmap bmpOut = Bitmap.createBitmap(mRgba.cols(), mRgba.rows(), Bitmap.Config.ARGB_8888);
				// The output bitmap has the crop's size, not the view's.
				Utils.matToBitmap(mRgba, bmpOut);
				
				resultImage.setVisibility(View.VISIBLE);
				resultImage.setImageBitmap(bmpOut);
			} else {
				// Hiding the result also grays all three lights, so no stale status stays lit.
				resultImage.setVisibility(View.INVISIBLE);
				
				LED_01.setImageResource(R.drawable.led_gray);	
				LED_02.setImageResource(R.drawable.led_gray);
				LED_03.setImageResource(R.drawable.led_gray);
			}
		     
		}});
		
		sbRibSlider = (SeekBar)findViewById(R.id.seekBar1);
		sbRibSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    }

		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    }

		    @Override
		    public void onProgressChanged(SeekBar seekBar,
		    		int progress, boolean fromUser) {
		    	
		    	TextView txtRibs = (TextView)findViewById(R.id.txtRibCount);
		    	
		    	// The slider starts the count at 2, so progress 0 means 2 ribs; the overlay
		    	// redraws with the same number of lines.
		    	ribCount = progress + 2;
		    	txtRibs.setText(ribCount + " Ribs");
		    	
		    	ribOverlayView.lines = ribCount;
				ribOverlayView.invalidate();
				
		    }    
		});
		// Moving off the default 0 fires onProgressChanged, so the count starts at 6 before any
		// user input.
		sbRibSlider.setProgress(4);
		
		imageView.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		    	if(resultImage.getVisibility() == View.VISIBLE) {
		    		resultImage.setVisibility(View.INVISIBLE);
		    		
	    			LED_01.setImageResource(R.drawable.led_gray);	
					LED_02.setImageResource(R.drawable.led_gray);
					LED_03.setImageResource(R.drawable.led_gray);
	    		}
		        // Returning false lets the zoom view still handle the touch for panning and
		        // zooming.
		        return false;
		    }
		});		
 	}
	
	/**
	 * Binarizes the gray image at the given level and returns only the outer outlines of the white
	 * regions.
	 */
	private List<Mat> FindContours(Mat mGray, int iThreshold)
	{
		Mat mBinary = new Mat();
	
		// Pixels above iThreshold become 255 and the rest 0, so ribs must be lighter than the gaps
		// to form separate contours.
		Imgproc.threshold(mGray, mBinary, iThreshold, 255.0, Imgproc.THRESH_BINARY);
		
		List<Mat> contours = new ArrayList<Mat>();
		
		Mat hierarchy = new Mat(mBinary.rows(), mBinary.cols(), CvType.CV_8UC1, new Scalar(0));
		
		// outer contours only, all contour points kept
    	Imgproc.findContours(mBinary, contours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE);
		
		return contours;
	}

	/**
	 * Boxes each contour, treats the box heights as rib widths in pixels, and converts them with
	 * the spacing between box centers. It sets the lights and ribResult, then starts the upload.
	 * Contours are taken in list order, and the spacing adds the distances between neighbours in
	 * that order.
	 */
	private void MeasureContours (List<Mat> theContours, float ribSpacing) {
		// Find the Mean width of all the contours (ribs only)
		List<Rect> theRects = new ArrayList<Rect>(0);
		
		for(int idx = 0; idx < theContours.size(); idx++) {
    		
			List<Point> goodpoints = new ArrayList<Point>(5);
			Mat contour = theContours.get(idx);
			
			int num = (int)contour.total();

			int[] buff = new int[num *2];
			
			contour.get(0, 0, buff);
			
			int q = 0;

			while (q < num *2 ){
				Point p = new Point( buff[q], buff[q+1]);
					q += 2;
					goodpoints.add(p);
			}

			Rect rect = Imgproc.boundingRect(goodpoints);
			
			theRects.add(rect);

			Log.d("ContourSize","[x,y] = [" + rect.x + "," + rect.y + "] [w,h] = [" + rect.width + "," + rect.height + "]" );
		}
		
		//Calculate the center to center spacing of the contours
		Rect firstRect = theRects.get(0);
		
		// Box centers use integer division: y 10 and height 21 give center 20.
		float lastCenter = firstRect.y + firstRect.height/2;
		float contourCenter = 0, centerDistance = 0;
		float sumOfCenterDistances = 0, sumOfRectHeights = firstRect.height;
		
		for(int idx = 1; idx < theContours.size(); idx++) {
			Rect rect = theRects.get(idx);
			
			contourCenter = rect.y + rect.height / 2;
			
			// The absolute value keeps the distance positive whatever order the contours come in.
			centerDistance = Math.abs(contourCenter - lastCenter);
						
			sumOfCenterDistances += centerDistance;
			
			lastCenter = contourCenter;
			
			sumOfRectHeights+=rect.height;
		}
		
		// For example, four gaps adding to 140 px give 35 px per rib spacing, and 0.14 / 35 gives
		// a scale of 0.004 per pixel.
		float averageCenterSpacing = (sumOfCenterDistances) / (theRects.size() - 1);
	
		//Scale factor based on known spacing between contours and the pixel value
		scaleFactor = ribSpacing / averageCenterSpacing;  
		
		// With that scale, an average box height of 15 px gives 15 * 0.004 = 0.06, which is at
		// least 0.056, so green.
		avgRibWidth = (sumOfRectHeights  / theRects.size()) * scaleFactor;
		
		//Set LED Colors
		if( avgRibWidth >= RIB_WIDTH_GREEN) {
			LED_01.setImageResource(R.drawable.led_green);
			LED_02.setImageResource(R.drawable.led_gray);
			LED_03.setImageResource(R.drawable.led_gray);
			
			ribResult = 0; //Full Life Remaining
			
		} else if( avgRibWidth >= RIB_WIDTH_RED) {
			LED_01.setImageResource(R.drawable.led_gray);
			LED_02.setImageResource(R.drawable.led_yellow);
			LED_03.setImageResource(R.drawable.led_gray);
			
			ribResult = 1; //Monitor
			
		} else if( avgRibWidth < RIB_WIDTH_RED) {
			LED_01.setImageResource(R.drawable.led_gray);
			LED_02.setImageResource(R.drawable.led_gray);
			LED_03.setImageResource(R.drawable.led_red);
			
			ribResult = 2; //REPLACE BELT IMMEDIATELY
			
		} else {
			LED_01.setImageResource(R.drawable.led_gray);	
			LED_02.setImageResource(R.drawable.led_gray);
			LED_03.setImageResource(R.drawable.led_gray);
			
			ribResult = -1; //Error
			
		}	
		
		//Post results to the web
		uploadMeasurement();		
	}	
	
	/**
	 * The measurement is sent only when an active network reports connected; otherwise it is
	 * dropped.
	 */
	private void uploadMeasurement() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
		    new PostMeasurement().execute("Test"); //Start the measurement thread
		    
		}
	}
	
	/**
	 * Sends one measurement as a JSON-RPC call off the UI thread.
	 */
	private class PostMeasurement extends AsyncTask<String, Void, String> {
		// Taken when the task is made, so a later analysis or slider move can't mix in.
		private final float width = avgRibWidth, scale = scaleFactor;
		private final int ribs = ribCount, result = ribResult;
		
	    @Override
	    protected String doInBackground(String... params) {
	    	// "GUID" is the fallback when no id is stored, and with it the upload is skipped.
	    	String guid = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("guid", "GUID");
	    	
	    	JSONRPCClient client = JSONRPCClient.create("http://stats.example/PicGaugeStats.ashx");
	    	
	    	if (!guid.matches("GUID")) {
	    		
	    		Log.i("PICgauge","Uploading Measurement to GUID: " + guid);
	    	
	    		try {
	    			// The timestamp is local time with milliseconds and no zone.
	    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
					String timeString = sdf.format(new Date());
					
					// Sends the id, time, width and scale at five decimals, rib count and status
					// code as strings. The reply is only logged, and RPC errors are logged and
					// swallowed.
					String response = client.callString("UploadResults", 
							guid, 
							timeString, 
							String.format("%1.5f", width), 
							String.format("%1.5f", scale),
							String.format("%d", ribs),
							String.format("%d", result));
				
					Log.i("PICgauge","JSON-RPC Client Result = " + response);
					
				} catch (JSONRPCException e) {
					Log.i("PICgauge","JSON-RPC Client: "+e.toString());
				}	    		
	    	}
	    
	    	return null;
	    }
	}
}
