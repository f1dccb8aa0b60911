/*
 * Lets the user take or pick a photo of a ribbed belt, finds the ribs with OpenCV and rates their
 * average width as green, yellow or red. onCreate starts the camera or a picker from the intent's
 * imageMode extra, and onActivityResult scales the returned picture into the zoomable view.
 * Pressing the analyze button renders the view, crops its centre, and searches grayscale
 * thresholds for one that yields the slider's rib count in a straight, evenly spaced column. It
 * hands those contours to MeasureContours. That method derives a scale from the known rib spacing
 * and sets the LEDs and the shared fields avgRibWidth, scaleFactor and ribResult, then
 * uploadMeasurement posts them in the background when a network is up.
 */
package com.ralvarex.picgauge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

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

public class AnalyzeImageActivity extends Activity {

	final Context context = this;

	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result; only
	 * their being distinct matters.
	 */
	private static final int CAMERA_PIC_REQUEST = 1337;
	private static final int GALLERY_REQUEST_CODE = 1338;
	
	/**
	 * Current photo, always rescaled to 1536 by 1152; the old one is recycled before a new one
	 * replaces it.
	 */
	private Bitmap photo;
	private ImageViewTouch imageView;
	private ImageView resultImage;
	private RibOverlayImageView ribOverlayView;
	private Button btnAnalyzeImage;
	private SeekBar sbRibSlider;
	/**
	 * Number of ribs the analysis must find, set from the slider as progress plus 2.
	 */
	private int ribCount;
	private ImageView LED_01;
	private ImageView LED_02;
	private ImageView LED_03;
	/**
	 * Outputs of MeasureContours, read when a PostMeasurement is created: avgRibWidth is in the
	 * units of RIB_SPACING, scaleFactor is those units per pixel, and ribResult is 0 green, 1
	 * yellow, 2 red or -1.
	 */
	private float avgRibWidth;
	private float scaleFactor;
	private int ribResult;
	private static final String PREFS_NAME = "PICgaugePrefs";
	/**
	 * Limits on the average rib width: at or above RIB_WIDTH_GREEN is green, from RIB_WIDTH_RED up
	 * to it is yellow, and below RIB_WIDTH_RED is red.
	 */
	private static float RIB_WIDTH_GREEN = 0.056f; //1/18" = 0.056"
	private static float RIB_WIDTH_RED = 0.050f; //1/20" = 0.050"
	/**
	 * Known centre-to-centre rib spacing that calibrates pixels to real units.
	 */
	private static float RIB_SPACING = 0.14f; //0.140"
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.analyze_image2);
		
		imageView = (ImageViewTouch) findViewById(R.id.imageToAnalyze);
		resultImage = (ImageView) findViewById(R.id.imageResult);
		ribOverlayView = (RibOverlayImageView) findViewById(R.id.ribOverlayImageView1);
		LED_01 = (ImageView) findViewById(R.id.LEDImage01);
		LED_02 = (ImageView) findViewById(R.id.LEDImage02);
		LED_03 = (ImageView) findViewById(R.id.LEDImage03);
		// The imageMode extra picks the source: LoadImage opens a chooser for any image, and
		// NewImage starts the camera. With no extras nothing is launched and the view stays empty.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String value = extras.getString("imageMode");
			
					
				if (value.equals("LoadImage")){
					Intent loadPhotoIntent = new Intent();
					loadPhotoIntent.setType("image/*");
					loadPhotoIntent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(loadPhotoIntent,"Select Picture"), GALLERY_REQUEST_CODE);
					
				}
				else if (value.equals("NewImage")){
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
				}

		}
		// Listeners are wired while the launched picker or camera is still pending, since
		// startActivityForResult returns at once.
		addListenerOnButtons();
		
	}
	
	//Renders the view into a new bitmap of the view's layout size
	public static Bitmap loadBitmapFromView(ImageView imgView){
		// Size comes from the layout params, and the view is laid out at the origin with that size
		// before drawing, so the bitmap holds what the view shows at its current zoom and pan.
		int width = imgView.getLayoutParams().width;
		int height = imgView.getLayoutParams().height;
			Bitmap b =  Bitmap.createBitmap(width , height, Bitmap.Config.ARGB_8888);
			imgView.layout(0, 0, width, height);
			Canvas c = new Canvas(b);
			imgView.draw(c);
			return b;
		}
	
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    		//If loading new photo, clear old photo first
            if (resultCode == RESULT_OK)  
            {  
                // The old bitmap is recycled before any new one is decoded, so only one full-size
                // photo is held at a time; the view lets it go too, so it never draws it recycled.
                if (photo != null)
				{
					photo.recycle();
					imageView.setImageBitmap(null);
				}
                
                // Every path here resizes to a fixed 1536 by 1152 whatever the source aspect
                // ratio, so the picture is stretched to that shape.
                if (requestCode == CAMERA_PIC_REQUEST)  
                {  
                	// Started without an output uri, the camera may give no intent at all, or hand
                	// back a small picture in the "data" extra instead of a uri.
                	Uri selectedImage = data == null ? null : data.getData();
                	Bitmap thumbnail = data == null ? null : (Bitmap) data.getParcelableExtra("data");
            	    if (selectedImage != null) {
						try {
							photo = Bitmap.createScaledBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage), 1536, 1152, true);

                    		Log.i("PICgauge",photo.getWidth() + ", " + photo.getHeight());
            	    		imageView.setImageBitmap(photo);
        				} catch (Exception e) {
        					e.printStackTrace();
        				}
            		}
            	    else if (thumbnail != null) {
            	    	photo = Bitmap.createScaledBitmap(thumbnail, 1536, 1152, true);
            	    	imageView.setImageBitmap(photo);
            	    }
                	    }  
                else if (requestCode == GALLERY_REQUEST_CODE)  
                {  
                	Uri selectedImage = data.getData();
            	    if (selectedImage != null) {
						try {
							// Same decode and fixed resize as the camera uri path.
							photo = Bitmap.createScaledBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage), 1536, 1152, true);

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
		
		btnAnalyzeImage.setOnClickListener(new View.OnClickListener(){
			

			public void onClick(View arg0) {
				// The button toggles: while the result is hidden it runs the analysis, otherwise
				// it hides the result and grays the LEDs.
				if (resultImage.getVisibility() == View.INVISIBLE){

				final ArrayList<Integer> alThreshold = new ArrayList<Integer>();

				//Create a bitmap from the displayed image
				Bitmap viewBitmap = loadBitmapFromView(imageView).copy(Bitmap.Config.ARGB_8888, false);
				int viewWidth = viewBitmap.getWidth();
				int viewHeight = viewBitmap.getHeight();
				//Crop the center third of the image horizontally and the middle 3/4 vertically
				Bitmap bmp32 = Bitmap.createBitmap(viewBitmap, viewWidth / 3, viewHeight / 8, viewWidth / 3, viewHeight * 3 / 4);

				//Initialize empty mats for fetching OpenCV data from
				Mat mGray = new Mat();
				
				// mRgba is the cropped colour image. The gray copy drives all thresholding, while
				// the found boxes are drawn back onto mRgba for display.
				Mat mRgba = Utils.bitmapToMat(bmp32);
				Imgproc.cvtColor(mRgba, mGray, Imgproc.COLOR_RGB2GRAY, 0);
				
				//Collect every threshold at which exactly ribCount evenly aligned ribs are found
				for (int iThreshold = 32; iThreshold < 224; iThreshold++) {
					int iCount = 0;
					List<Mat> repeatContours = FindContours(mGray, iThreshold);
					for (int nContour = 0; nContour < repeatContours.size(); nContour++) {
						double dArea = Imgproc.contourArea(repeatContours.get(nContour));
						if (dArea > 50) {
							iCount++;

						}
					}
					
					if (iCount == ribCount) {	
						int nValidRects = 0;
						float iValidMinXPos = 99999;
						float iValidMaxXPos = 0;
						float iValidMinYDist = 99999;
						float iValidMaxYDist = 0;
						float iValidYPosition = -1;
						float iValidLastYPosition = -1;
						for (int nContour = 0; nContour < repeatContours.size(); nContour++) {
							Mat mOutContour = repeatContours.get(nContour);
							double dArea = Imgproc.contourArea(mOutContour);
							List<Point> goodpoints = new ArrayList<Point>(5);
							// Contour points are read as integer x,y pairs into one buffer, then
							// turned into Points for boundingRect.
							int num = (int) mOutContour.total();
							int[] buff = new int[2 * num];
							mOutContour.get(0, 0, buff);
							for (int e = 0; e < num * 2; e += 2) {
								goodpoints.add(new Point(buff[e], buff[e + 1]));
							}
							Rect boundingBox = Imgproc.boundingRect(goodpoints);
							float fRectAspectRatio = (float) boundingBox.width / (float) boundingBox.height; 
							
							// A box more than three times wider than tall is not counted, so any
							// such contour leaves nValidRects short of ribCount and the threshold
							// is dropped.
							if (dArea > 50 && fRectAspectRatio <= 3.0) {
								
								float fXPosition = boundingBox.x + boundingBox.width / 2.0f;
								iValidYPosition = boundingBox.y + boundingBox.height / 2.0f;
								
								if (fXPosition > iValidMaxXPos)
									iValidMaxXPos = fXPosition;

								if (fXPosition < iValidMinXPos)
									iValidMinXPos = fXPosition;		
								// Y gaps are taken between consecutive valid contours in list
								// order, starting from the second one.
								if (nValidRects >= 1) {
									float iValidYDistance = Math.abs(iValidYPosition - iValidLastYPosition);
									if (iValidYDistance > iValidMaxYDist) {
										iValidMaxYDist = iValidYDistance;
									}
									if (iValidYDistance < iValidMinYDist) {
										iValidMinYDist = iValidYDistance;
									}
								}
								iValidLastYPosition = iValidYPosition;									
								nValidRects++;
							
							}		
								
						}
						// A threshold is kept only when every large contour passed, their centres
						// lie within 40 pixels horizontally, and the largest and smallest vertical
						// gaps differ by under 10 pixels, meaning the ribs form a straight, evenly
						// spaced column.
						if (nValidRects == ribCount) {
							if ((iValidMaxXPos - iValidMinXPos) < 40) {
								if ((iValidMaxYDist - iValidMinYDist) < 10) {
									alThreshold.add(iThreshold);
								}
							}
						}
					}
					


				}

				// Picks the middle kept threshold. Size 0 gives 0 and the alert; size 1 gives
				// position 1, clamped below to index 0; size 4 gives index 2; size 5 gives index
				// 2, the true middle.
				final int iMedianPosition;
				if (alThreshold.size() == 0) {
					iMedianPosition = 0;
				}
				else if (alThreshold.size() == 1) {
					iMedianPosition = 1;
				}
				else {
					iMedianPosition = alThreshold.size() / 2;
				}
				
				if (iMedianPosition > 0) {
					int iMedianThreshold = alThreshold.get(Math.min(iMedianPosition, alThreshold.size() - 1));
					Log.d("medianPosition","Position = " + iMedianPosition);
					Log.d("medianThreshold","Threshold = " + iMedianThreshold);
					
					// Contours are found again at the chosen threshold with the same area filter
					// as the search, so contoursToMeasure holds exactly ribCount contours, at
					// least 2.
					final List<Mat> testContours = FindContours(mGray, iMedianThreshold);
					final List<Mat> contoursToMeasure = new ArrayList<Mat>();
					
					int iGoodContourCount = 0;
					for (int nContour = 0; nContour < testContours.size(); nContour++) {								
						List<Point> goodpoints = new ArrayList<Point>(5);
						Mat mOutContour = testContours.get(nContour);
						double dArea = Imgproc.contourArea(mOutContour);
						Log.d("testFindContoursArea","Contour Area = "+dArea);
						if (dArea > 50) {
							contoursToMeasure.add(mOutContour);
							int num = (int) mOutContour.total();
							int[] buff = new int[2 * num];
							mOutContour.get(0, 0, buff);
							for (int e = 0; e < num * 2; e += 2) {
								goodpoints.add(new Point(buff[e], buff[e + 1]));
							}
							Rect rectToPaint = Imgproc.boundingRect(goodpoints);
							// Each kept contour's bounding box is drawn in green on the crop that
							// becomes the result image.
							Core.rectangle(mRgba, rectToPaint.br(), rectToPaint.tl(), new Scalar(0,255,0,255));
							iGoodContourCount++;
						}
							
					}
					
					//Measure the remaining contours against the known rib spacing
					MeasureContours(contoursToMeasure,RIB_SPACING);
				
					// The result bitmap has the crop's size, not the full view's.
					Bitmap bmpOut = Bitmap.createBitmap(mRgba.cols(),mRgba.rows(),Bitmap.Config.ARGB_8888);
					Utils.matToBitmap(mRgba, bmpOut);
					resultImage.setVisibility(View.VISIBLE);
					resultImage.setImageBitmap(bmpOut);
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(AnalyzeImageActivity.this);
					builder.setMessage("Could not find belt ribs in image. Please adjust or retake picture, and confirm belt orientation is correct.")
					       .setTitle("Alert")
					       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
					builder.create().show();
				}
				}
				else {
					resultImage.setVisibility(View.INVISIBLE);

					LED_01.setImageResource(R.drawable.led_gray);
					LED_02.setImageResource(R.drawable.led_gray);
					LED_03.setImageResource(R.drawable.led_gray);
				}

			}
		
			
		});
		
		
		sbRibSlider = (SeekBar) findViewById(R.id.seekBar1);

			sbRibSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				public void onStartTrackingTouch(SeekBar seekBar) {
				
				}
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					final TextView txtRibs = (TextView) findViewById(R.id.txtRibCount);
					// Progress 0 means 2 ribs; the overlay draws the same number of guide lines
					// and is redrawn at once.
					ribCount  = progress + 2;
					txtRibs.setText(ribCount + " Ribs");
					ribOverlayView.lines = ribCount;
					ribOverlayView.invalidate();
					
				}
			
			});
		
		// Starting position 4 corresponds to 6 ribs through the mapping above.
		sbRibSlider.setProgress(4);

		imageView.setOnTouchListener(new View.OnTouchListener() {

			// Any touch on the photo hides a stale result. Returning false leaves the event to the
			// view's own zoom and pan handling.
			public boolean onTouch(View v, MotionEvent event) {
				if (resultImage.getVisibility() == View.VISIBLE) {
					resultImage.setVisibility(View.INVISIBLE);

					LED_01.setImageResource(R.drawable.led_gray);
					LED_02.setImageResource(R.drawable.led_gray);
					LED_03.setImageResource(R.drawable.led_gray);
				}
				
				return false;
			}
			
		});
	
	}
	
	/**
	 * Pixels brighter than Threshold become 255 and the rest 0. Only outer contours are kept, each
	 * with every boundary point, stored as int pairs that the callers read back.
	 */
	private List<Mat> FindContours(Mat imageColor, int Threshold) {
		Mat mBinaryImage = new Mat();

		List<Mat> wrkContours = new ArrayList<Mat>();
		Imgproc.threshold(imageColor, mBinaryImage, Threshold, 255, Imgproc.THRESH_BINARY);
		// The preallocated hierarchy is replaced by the output of findContours and is not read
		// afterwards.
		Mat hierarchy = new Mat(mBinaryImage.rows(), mBinaryImage.cols(), CvType.CV_8UC1,  new Scalar(0));
		
		Imgproc.findContours(mBinaryImage, wrkContours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE);
		return wrkContours;
	}
	
	
	/**
	 * Calibrates with the average centre gap between consecutive contours in list order, so it
	 * needs at least two contours. scaleFactor then turns pixels into the units of fSpacing.
	 */
	private void MeasureContours(List<Mat> theContours, float fSpacing) {
		int iValidContours = theContours.size();
		List<Rect> allRects = new ArrayList<Rect>(0);
		for (int nContour = 0; nContour < theContours.size(); nContour++) {
			List<Point> goodpoints = new ArrayList<Point>(5);
			Mat mOutContour = theContours.get(nContour);

			int num = (int) mOutContour.total();
			int[] buff = new int[2 * num];
			mOutContour.get(0, 0, buff);
			for (int e = 0; e < num * 2; e += 2) {
				goodpoints.add(new Point(buff[e], buff[e + 1]));
			}
			Rect rect = Imgproc.boundingRect(goodpoints);
			allRects.add(rect);
			
			Log.d("ContourSize","[x,y] = ["+rect.x+","+rect.y+"] "+"[w,h] = ["+rect.width+","+rect.height+"]");
		}
		
		//Loop through all good contours to get their data
		float dCenterDistance = 0;
		float dCenterDistanceTotal = 0;
		float dBoundingBoxHeightTotal = allRects.get(0).height;
		Rect firstRect = allRects.get(0);
		// Centres use integer division of the height, so a 15 pixel tall box centres 7 pixels
		// below its top.
		float dContourLastCenter = (firstRect.y + firstRect.height/2);
		
		for (int nContour = 1; nContour < theContours.size(); nContour++) {
			Rect rect = allRects.get(nContour);
			
			//Measure center distances
			float dContourCenter = rect.y + rect.height/2;
			dCenterDistance = Math.abs(dContourCenter - dContourLastCenter);
			dCenterDistanceTotal += dCenterDistance;
			dContourLastCenter = dContourCenter;
			dBoundingBoxHeightTotal += rect.height;
		}
		// Example: three ribs with centres 100, 135 and 170 give gaps totalling 70, an average of
		// 35, and a scaleFactor of 0.14 / 35 = 0.004. Heights averaging 14 pixels then give a
		// width of 0.056, which is green.
		float dAverageCenterSpacing = dCenterDistanceTotal / (iValidContours - 1);
		scaleFactor = fSpacing / dAverageCenterSpacing;
		avgRibWidth = (dBoundingBoxHeightTotal / iValidContours) * scaleFactor;
		
		if (this.avgRibWidth >= RIB_WIDTH_GREEN) {
			LED_01.setImageResource(R.drawable.led_green);
			LED_02.setImageResource(R.drawable.led_gray);
			LED_03.setImageResource(R.drawable.led_gray);
			ribResult = 0;
		}
		else if (this.avgRibWidth >= RIB_WIDTH_RED) {
			LED_01.setImageResource(R.drawable.led_gray);
			LED_02.setImageResource(R.drawable.led_yellow);
			LED_03.setImageResource(R.drawable.led_gray);
			ribResult = 1;
		}
		else if (this.avgRibWidth < RIB_WIDTH_RED) {
			LED_01.setImageResource(R.drawable.led_gray);
			LED_02.setImageResource(R.drawable.led_gray);
			LED_03.setImageResource(R.drawable.led_red);
			ribResult = 2;
		}
		else {
			LED_01.setImageResource(R.drawable.led_gray);
			LED_02.setImageResource(R.drawable.led_gray);
			LED_03.setImageResource(R.drawable.led_gray);
			ribResult = -1;
		}
	
		// Called only after the fields are set, since PostMeasurement copies them when it is
		// built.
		uploadMeasurement();
	}
	
	private void uploadMeasurement() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {        
            // Runs off the UI thread, with avgRibWidth, scaleFactor, ribCount and ribResult as they
            // are when the task is made.
            new PostMeasurement().execute("Test");
        }
    }
	
	private class PostMeasurement extends AsyncTask<String, Void, String>{
        /**
         * Copied at construction on the UI thread, so a later analysis cannot change what this
         * task sends.
         */
        private final float width = avgRibWidth, scale = scaleFactor;
        private final int ribs = ribCount, result = ribResult;

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            // A missing guid preference reads as the literal GUID, which the check below treats as
            // no identity, so the upload is skipped.
            String guid = settings.getString("guid", "GUID");
            JSONRPCClient client = JSONRPCClient.create("http://stats.example/PicGaugeStats.ashx");
            
            if (guid.matches("GUID")){
            	//Do nothing with no GUID
            }
            else {
	            Log.i("PICgauge","Uploading Measurement to GUID: " + guid);
	            try {
	            	// The timestamp is local time without a zone. Every numeric value is sent as a
	            	// string, with width and scale given to five decimals.
	            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	            	String timeString = sdf.format(new Date());
	            	String response = client.callString("UploadResults", guid, timeString, String.format("%1.5f",width), String.format("%1.5f",scale), String.format("%d",ribs), String.format("%d",result));
	            	Log.i("PICgauge","JSON-RPC Client Result = " + response);
	            } catch (JSONRPCException e) {
	            	Log.i("PICgauge","JSON-RPC Client: " + e.toString());
	            }
	        }
            return null;
        }
    }
}
