/*
 * Bridges an embedded web page and native Android features for a radio player. The page calls gap
 * with a command string; gap splits it and acts on it. Most replies go back to the page by loading
 * javascript: URLs into the shared WebView, with every dynamic value passed through escapeJsString
 * first. Playback is handed to AudioService through its static fields: the streams, the controller
 * back-reference and the media player. AudioService later reports back through
 * backFromAudioService or backFromServiceDestroy. HTTP sync, multipart upload, reachability
 * checks, dialogs and analytics events are helpers that the commands run.
 */
package com.velmelor.hindiradio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.velmelor.network.NetworkInfo;
import com.velmelor.radio.AudioService;
import com.velmelor.radio.RadioPlayer;
import com.velmelor.radio.Stream;
import com.velmelor.radio.db.DBUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class Controller{
	/**
	 * Base directory that both sendMultipartData overloads prepend to a bare file name to build
	 * the local path they read from.
	 */
	public static final String ACESSDIR="/sdcard/";
	 /**
	  * Message type for showMessage that shows a single Ok button; an empty type is treated the
	  * same way.
	  */
	 private static final String ALERT_OK_ONLY="Ok";
	 private static final String ALERT_YES_NO="yesno";
	 private static final String Native_DELIMITER="Nativedelimiter";
	/**
	 * Static, so each new Controller replaces the view used by every method here, including the
	 * ones AudioService calls back into.
	 */
	public static WebView mAppView;
	   /**
	    * Created in the constructor, so each new Controller replaces it as well.
	    */
	   private static RadioPlayer radioPlayer = null;
	   public static String fileuploadurl = "";
	   public static String userId = "";
	   public static String iresponseId = "";
	   private static String dbName = "Native";
	   /**
	    * Static reference used for the progress dialog owner and for finish() on exit, so it
	    * always points to the most recently constructed controller's activity.
	    */
	   private static Main mainActivity = null;
       /**
        * Created by playStreams and dismissed by backFromAudioService; it stays null until the
        * first playStreams call.
        */
       ProgressDialog  ringProgressDialog = null;
       private String className = this.getClass().getName();
       NetworkInfo networkInfo = null;
	   public boolean droid = true;
	   private String version = "0.1";
	   public Context mCtx = null;
	   private Handler mHandler;

	   /**
	    * Separator that gap splits its command string on; String.split reads it as a regular
	    * expression.
	    */
	   String delimiter = "itadelimiter";
	   /**
	    * Self-reference so the anonymous Runnable in playStreams can pass this instance to
	    * AudioService.
	    */
	   Controller controller = null;
	   
	   /**
	    * Analytics tracker fetched at the end of the constructor; sendTrackerEvent dereferences
	    * it, so events can only be sent after construction finishes.
	    */
	   public EasyTracker tracker = null;
	      
	   
	   /**
	    * Order matters here: the static view, activity and AudioService.controller are set before
	    * the service is started, so the service can call back into this controller as soon as it
	    * runs.
	    */
	   public Controller(Context ctx, final Handler handler,final WebView appView,Main activity){ 
	     controller  = this;
	     mCtx = ctx;
	     mHandler = handler;
	     mAppView = appView;
	     Controller.mainActivity = activity;
	    
	     radioPlayer = new RadioPlayer(mCtx);
	     AudioService.controller = this;
	   

		 // Starts the playback service right away, so AudioService is already running before the
		 // first startRadio command.
		 Intent objIntent = new Intent(this.mCtx, AudioService.class);
		 this.mCtx.startService(objIntent);
		 
		 tracker = EasyTracker.getInstance(ctx);
		
	  }
	  
	  
	   

      /**
       * Opens a geo: URI whose query is the URL-encoded start address, and leaves it to a map app
       * to resolve. For example, "Main St" becomes geo:0,0?q=Main+St.
       */
      public void getGoogleMap(String startAddress,String endAddress){
    		Intent i = new Intent(Intent.ACTION_VIEW, 
    		    Uri.parse("geo:0,0?q="+URLEncoder.encode(startAddress)));
    		mCtx.startActivity(i)	;
      }

      // Dispatches commands sent from the web page's JavaScript.
      @JavascriptInterface
      public void gap(String commands){
       try{
     	    String temp[] = commands.split(delimiter);
		   // These two commands are matched so they take no further action.
		   if(temp[0].equals("getnetworksetting") || temp[0].equals("changenetworksetting")){
		   	}else if(temp[0].equals("startRadio")){
		   		sendTrackerEvent("startRadio", "starting_radio", null, null);
		   		try{
		   		  // The argument count picks how many streams to build: 4 parts give three
		   		  // streams, 3 parts give two, and 2 parts give one. Each case returns right after
		   		  // playStreams, so the offline dialog below only runs for a bare command or for
		   		  // more than three URLs.
		   		  if(temp.length == 4){
			    		  String url1 = temp[1];
			    		  String url2 = temp[2];
			    		  String url3 = temp[3];
			    		  Stream[] st = new Stream[3];
			    		  Stream s1 = new Stream();
			    		  s1.setUrl(url1);
			    		  Stream s2 = new Stream();
			    		  s2.setUrl(url2);
			    		  Stream s3 = new Stream();
			    		  s3.setUrl(url3);
			    		  st[0] = s1;
			    		  st[1] = s2;
			    		  st[2] = s3;
			    		  
			    		  playStreams(st);
			    		  return;
		    	    }
			    	  if(temp.length == 3){
			    		  String url1 = temp[1];
			    		  String url2 = temp[2];
			    		  Stream[] st = new Stream[2];
			    		  Stream s1 = new Stream();
			    		  s1.setUrl(url1);
			    		  Stream s2 = new Stream();
			    		  s2.setUrl(url2);
			    		  st[0] = s1;
			    		  st[1] = s2;
			    		  
			    		  playStreams(st);
			    		  return;
			    	  }
		    		 if(temp.length==2){
			    		  String url1 = temp[1];
			    		  
			    		  Stream[] st = new Stream[1];
			    		  Stream s1 = new Stream();
			    		  s1.setUrl(url1);
			    		  st[0] = s1;
			    		  playStreams(st);
			    		  return;
			    	  }
		    		 
		    		   // Reached when the command has only "startRadio" or has five or more parts.
		    		   AlertDialog.Builder builder = new AlertDialog.Builder(mCtx).
					      setTitle("Alert").
					      setMessage("Station is offline").
					      setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int whichButton) {
					                // Do nothing but close the dialog
					            	
					            }
					        });
					  builder.show();
		    		   
		   		} catch (Exception h) {
		   			sendTrackerEvent("Exception", "satrt_radio", null, null);
				}
		   		

 	
		    	
		   	}else if(temp[0].equals("stopRadio")){
			    	sendTrackerEvent("stopRadio", "stopRadio", null, null);
			    	 
		   	           
		   		try{
		   			// stop() is called only when the player is both playing and looping. reset()
		   			// always runs, which returns the player to its idle state either way.
		   			if(AudioService.mediaPlayer != null){
					    if(AudioService.mediaPlayer.isPlaying() && AudioService.mediaPlayer.isLooping()){
						   AudioService.mediaPlayer.stop();
					    }
					    AudioService.mediaPlayer.reset();
					 }
			    	   
		   		}catch (Exception viv) {
					Log.v(className, viv.getMessage());
				}
		   	
			    	
		   	}else if(temp[0].equals("review")){
			    
		    	sendTrackerEvent("review", "review_link", null, null);
			    	/// Loading Play Store
					Uri marketUri = Uri.parse("market://details?id=com.velmelor.hindiradio&reviewid=0");
					Intent playstore = new Intent(Intent.ACTION_VIEW);
					playstore.setData(marketUri);
					mCtx.startActivity(playstore);
			    	
			    	
		   	}else if(temp[0].equals("share")){
		   		    sendTrackerEvent("share", "button_press", null, null);
		   		    Intent intent = new Intent(Intent.ACTION_SEND);
		   	        intent.setType("text/plain");
		   	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		   	        Log.v("Robin", "Calling share");
		   	        intent.putExtra(android.content.Intent.EXTRA_TEXT, "check out Online Indian Radios at https://play.google.com/store/apps/details?id=com.velmelor.hindiradio");
		   	      
		   	       
		           mCtx.startActivity(Intent.createChooser(intent, "share with"));
		   	}else if(temp[0].equals("playAndExit")){
		   		
		        	sendTrackerEvent("hide", "button_press", null, null);
			    	// Sends the user to the home screen. This puts the app in the background
			    	// without stopping AudioService.
			    	Intent startMain = new Intent(Intent.ACTION_MAIN);
			    	startMain.addCategory(Intent.CATEGORY_HOME);
			    	startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	mCtx.startActivity(startMain); 
		   		
		   	}else if(temp[0].equals("exit")){
		   		
		   		
		    	sendTrackerEvent("exit", "button_press", null, null);
				// Shutdown order is: stop listening for phone state, stop the service, reset the
				// player, then finish the activity. Each step has its own try block, so one
				// failure does not block the steps after it.
				try {
			    			AudioService.telephoneManager.listen(AudioService.phoneStateListener, PhoneStateListener.LISTEN_NONE);
			    			AudioService.telephoneManager = null;
    			}catch (Exception e) {
				}
				try {
					    Intent objIntent = new Intent(this.mCtx, AudioService.class);
		                this.mCtx.stopService(objIntent);
			    	} catch (Exception e) {
					}
			    try{
					if((AudioService.mediaPlayer != null)){
						
						    try {
						    	   if(AudioService.mediaPlayer.isPlaying() && AudioService.mediaPlayer.isLooping()){
									   AudioService.mediaPlayer.stop();
								    }
								    AudioService.mediaPlayer.reset();
				    	} catch (Exception vivek) {
				    		sendTrackerEvent("Exception", "stoping_service", null, null);
				    	}

				     }
			    }
			    finally{
				// The finally block makes sure the activity is finished even if resetting the
				// player throws.
				try {
					Log.v(className, "Service not running, so just close activity");
					mainActivity.finish();
		    	} catch (Exception e) {

				}
				try {
			    			AudioService.telephoneManager.listen(AudioService.phoneStateListener, PhoneStateListener.LISTEN_NONE);
			    			AudioService.telephoneManager = null;
    			}catch (Exception e) {
				}
			}
		   		
		   	}else if(temp[0].equals("alert")){
		   		// Expects message, type and title in that order. With fewer than four parts, the
		   		// index error is caught by the outer handler.
		   		showMessage(temp[1],temp[2],temp[3]);
		   	}else if(temp[0].equals("sync")){
		   		// The form parameter name is passed only when a fourth part exists and is not
		   		// blank. Otherwise sync sends the body as raw XML.
		   		if(temp.length > 3 && !temp[3].trim().equals("") ){
		   		   sync("POST",temp[1], temp[2],temp[3]);
		   		}else{
		   		   sync("POST",temp[1], temp[2],null);
		   		}
		   	}else if(temp[0].equals("isNetworkReachable")){
		   		isNetworkAvailable();
		   	}else if(temp[0].equals("launchExternalUrl")){
		   		Uri myUri = Uri.parse(temp[1]);
				Intent intent = new Intent(Intent.ACTION_VIEW, myUri);
				mCtx.startActivity(intent);

		   	} 
		   	else if(temp[0].equals("setdb")){
		   		// Stores the value temp[2] under temp[1], then tells the page which key was
		   		// written.
		   		DBUtil dbUtil = new DBUtil(mCtx);
		   		dbUtil.setDb(temp[1],temp[2]);
				mAppView.loadUrl("javascript:store.afterSetDB('"+escapeJsString(temp[1])+"');");
		   	}else if(temp[0].equals("createdb")){
		   		 DBUtil dbUtil = new DBUtil(mCtx);
		   		// The database name gets the "Native" prefix. For example, the argument "1"
		   		// creates "Native1".
		   		dbUtil.createDatabase(dbName+temp[1]);
		   	}else if(temp[0].equals("removedb")){
		   		 DBUtil dbUtil = new DBUtil(mCtx);
				   dbUtil.deleteDatabase();
		   	}
			else if(temp[0].equals("getdb")){
		   		DBUtil dbUtil = new DBUtil(mCtx);
		   		String response = dbUtil.getDB(temp[1]);
				// The value read from the database is escaped before it is put into the
				// single-quoted JavaScript argument.
				mAppView.loadUrl("javascript:store.gotdata('"+escapeJsString(response)+"');");
		   	}
       }catch (Exception e) {
    	   showMessage(e.getMessage(), "toast", "Command exception");
       }
		  	
		 }

         
         /**
          * Writes a multipart/form-data POST by hand. Parts are added only for non-empty values,
          * in this order: file, objectId, type. Then the closing boundary is written, the whole
          * response is read, and it is handed to the page as gotFileResponse.
          */
         public void sendMultipartData(String fileuploadurl,String type,String objectId,String fileName){

		 	 String serverUrl = fileuploadurl;
		 	 // fileName is a path relative to ACESSDIR. For example, "pics/a.jpg" is read from
		 	 // ACESSDIR followed by pics/a.jpg.
		 	 String uploadFileLocalPath = ACESSDIR + fileName;
		  	 
		 	 try
		 	 {
		 	

		 		 String lineEnd = "\r\n";

		 		 String twoHyphens = "--";

		 		 String boundary =  "*****";

		 		 URL connectURL = new URL(fileuploadurl);

		 		 HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();

		 	
		 		 conn.setDoInput(true);
		 		 conn.setDoOutput(true);
		 		 conn.setUseCaches(false);

		 		 conn.setRequestMethod("POST");

		 		 conn.setRequestProperty("Connection", "Keep-Alive");

		 		 conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
		 		 conn.setRequestProperty("Content-Language", "en-US");
		 	
		 		 DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		 		 StringBuffer startmessage = null;
		 		 StringBuffer endmessage = null;
		 		
		 		 // The closing delimiter is the boundary wrapped in two hyphens on each side,
		 		 // preceded by a line break.
		 		 endmessage = new StringBuffer(lineEnd+twoHyphens + boundary + twoHyphens + lineEnd);
		 		 
		 		 
		 		 if(!fileName.equals("")){
		 		     
		 			 startmessage = new StringBuffer(twoHyphens+boundary+lineEnd);
			 		 // The sent filename is "user"+type+fileName, so type "img" and "a.jpg" give
			 		 // "userimga.jpg". The part Content-Type is the text after the first dot
			 		 // ("jpg"). With no dot, indexOf returns -1 and the whole name is used.
			 		 startmessage.append("Content-Disposition: form-data; name=\"file\";filename=\""+createFileName(type,fileName)+"\"\r\n"
		 			 + "Content-Type:"+ fileName.substring(fileName.indexOf(".")+1)+"\r\n"
		 			 + "Content-transfer-encoding: base64\r\n\r\n");
		 			 dos.write(startmessage.toString().getBytes());
		 			 FileInputStream fStream = new FileInputStream(uploadFileLocalPath);

		 			 int bufferSize = 1024;
		 			 byte[] buffer1 = new byte[bufferSize];

		 			 int length = -1;
		 			 // Copies the file to the request in chunks of up to 1024 bytes until read
		 			 // reports end of stream.
		 			 while((length = fStream.read(buffer1)) > 0)
		 			 {

		 				 dos.write(buffer1,0,length);
		 			 }
		 			 fStream.close();
		 			
		 			 dos.write(lineEnd.getBytes());
		 		 }
		 		 
		 		
		 		 if(!objectId.equals("")){
		 		     
		 			 startmessage = new StringBuffer(twoHyphens+boundary+lineEnd);
			 		 startmessage.append("Content-Disposition: form-data; name=\"objectId\"\r\n"
		 			 + "Content-transfer-encoding: UTF-8\r\n\r\n");
			 		
		 			 dos.write(startmessage.toString().getBytes());
		 			 dos.write(objectId.getBytes());
		 			 dos.write(lineEnd.getBytes());
		 		 }
		 		 
		 		 if(!type.equals("")){
			 		     
		  			 startmessage = new StringBuffer(twoHyphens+boundary+lineEnd);
			  		 startmessage.append("Content-Disposition: form-data; name=\"type\"\r\n"
		  			 + "Content-transfer-encoding: UTF-8\r\n\r\n");
			  		
		  			 dos.write(startmessage.toString().getBytes());
		  			 dos.write(type.getBytes());
		  			 dos.write(lineEnd.getBytes());
		 		 }

		 		 dos.write(endmessage.toString().getBytes());
		 		 // Calling getInputStream sends the request and waits for the server, so the
		 		 // response is read only after every part has been written.
		 		 InputStreamReader is = new InputStreamReader(conn.getInputStream(), "UTF-8");
		 		 int ch;
		 		 StringBuffer b =new StringBuffer();

		 		 while( ( ch = is.read() ) != -1 ){
		 			 b.append( (char)ch );
		 		 }

		 		 String s=b.toString();
		 		 dos.flush();
		 		 dos.close();
		 		 
		 		mAppView.loadUrl("javascript:nativeObject.doAction('gotFileResponse','"+escapeJsString(s)+"')");
		 		Log.v("multipart", "File uploaded successfully");

		 	}
		 	catch (Exception e)
		 	{
		 		// Any failure, from a bad URL to a missing file to an HTTP error, reports the same
		 		// fixed message to the page.
		 		mAppView.loadUrl("javascript:new NativeObject().doAction('gotFileResponse','"+"File could not be uploaded"+"')");
		 	}
}
 
         /**
          * Reads the stream line by line and adds "\n" after each line, so non-empty output always
          * ends with a newline. The stream is closed in every case, and a read error returns
          * whatever was collected before it.
          */
         private static String convertStreamToString(InputStream is) {
             BufferedReader reader = new BufferedReader(new InputStreamReader(is));
             StringBuilder sb = new StringBuilder();
             String line = null;
             try {
                 while ((line = reader.readLine()) != null) {
                     sb.append(line + "\n");
                 }
             } catch (IOException e) {
                 e.printStackTrace();
             } finally {
                 try {
                     is.close();
                 } catch (IOException e) {
                     e.printStackTrace();
                 }
             }
             return sb.toString();
         }
         public void photoGallery(){    	
        	
         }
         public void takePhoto(){
        	 
         }
         public void backFromCamera(String filename){
        	 // The escaped file name is sent to the page under the same action that
        	 // backFromPhotoLib uses.
        	 mAppView.loadUrl("javascript:nativeObject.doAction('gotCameraResponse','"+escapeJsString(filename)+"')");
         }
         public void backFromMap(){
        	 mAppView.loadUrl("javascript:nativeObject.doAction('hideMap')");
         }
         
         public void backFromPhotoLib(String filename){
          mAppView.loadUrl("javascript:nativeObject.doAction('gotCameraResponse','"+escapeJsString(filename)+"')");
         }
        
          public static boolean isSdPresent() {

             // True only for MEDIA_MOUNTED. Read-only mounts and missing media return false.
             return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

          }

	       	   
          /**
           * Only "POST" and "GET" do anything; any other method returns without telling the page.
           * For POST, the response text goes to gotSyncResponse and any failure goes to
           * gotSyncFailed. For GET, request errors show a dialog instead.
           */
          public void sync(String method,String serverUrl,String xml,String paramName){
        	 
        	
        		  try{   
        			  
      		          if(method.equals("POST")){
		            		  // An empty body skips escaping. A null xml throws here and ends up
		            		  // in the outer gotSyncFailed handler.
		            		  if(!xml.equals("")){
		            			  xml = handleSpecialCharacters(xml);
		            		  }
			            	  
			            	  HttpPost request = new HttpPost(serverUrl);	
			            	  HttpParams p = new BasicHttpParams(); 
			            	  
			            	  ByteArrayEntity bae = new ByteArrayEntity(xml.getBytes());
			  
			            	  try {
			            		  // With a parameter name, the body becomes a form field. For
			            		  // example, paramName "data" and xml "<a/>" give
			            		  // "data=%3Ca%2F%3E", sent as application/x-www-form-urlencoded.
			            		  // Without a name, the escaped XML is sent as-is with type
			            		  // application/xml.
			            		  if(paramName != null && !paramName.equals("")){ 
			            			  request.setHeader("Content-Type", "application/x-www-form-urlencoded");  
			            		      String param = paramName+'='+URLEncoder.encode(xml, "UTF-8");
			            		      bae = new ByteArrayEntity(param.getBytes());
			            		      request.setEntity(bae);
			                          
			            		  }else{
			            			  request.setEntity(bae);
			                          request.setHeader("Content-Type", "application/xml");
			            		  }
			            		  HttpClient client =  new DefaultHttpClient(p);
			                      HttpResponse response;
			                      InputStream is ;
			                      try{               	       
				                    	    response = client.execute(request);
				                            is = response.getEntity().getContent();

				             	       	    // The whole response is read as UTF-8 text before it
				             	       	    // is escaped for JavaScript.
				             	       	    String st = convertXMLStreamToString(is);
				             	       	    mAppView.loadUrl("javascript:nativeObject.doAction('gotSyncResponse','"+escapeJsString(st)+"')"); 
				                            
			                       }
				                   catch (ClientProtocolException e) {
				                        e.printStackTrace();
				                        mAppView.loadUrl("javascript:nativeObject.doAction('gotSyncFailed')");
				                   } catch (IOException e) {
				                            e.printStackTrace();
				                            mAppView.loadUrl("javascript:nativeObject.doAction('gotSyncFailed')");
		
				           		   }  finally{
	        	       	                  System.gc();
	        	       	           }	
			            	  }catch (Exception h) {
			            		  mAppView.loadUrl("javascript:nativeObject.doAction('gotSyncFailed')");
				          }	
		             	
		                 }else if(method.equals("GET")){
			            	  HttpGet request = new HttpGet(serverUrl);	
			            	  HttpParams p = new BasicHttpParams(); 
			            	  request.setHeader("Content-Type", "application/x-www-form-urlencoded");  
			            	  HttpClient client =  new DefaultHttpClient(p);
			                  HttpResponse response;
			                  InputStream is ;
			                  String st;
			                   try{               	       
			                    	   response = client.execute(request);
			                    	   is = response.getEntity().getContent();
			                     	   st = convertXMLStreamToString(is);
			                     	   mAppView.loadUrl("javascript:nativeObject.doAction('gotSyncResponse','"+escapeJsString(st)+"')"); 
			                   } catch (ClientProtocolException e) {
			                                   showMessage("ClientProtocolException "+e.toString(),"Ok","Exception");
			                            e.printStackTrace();
			                   } catch (IOException e) {
			                           showMessage("IOException "+e.toString(),"Ok","Exception");
			                           e.printStackTrace();
		                       }
			            }
        		  } catch (Exception e) {
       			  mAppView.loadUrl("javascript:nativeObject.doAction('gotSyncFailed')");
				  }
	       
			  
      }
          /**
           * Escapes bare ampersands for XML without double-escaping existing &amp; and &nbsp;
           * entities. They are swapped for placeholders first and put back last. For example, "a &
           * b &amp; c" becomes "a &amp; b &amp; c".
           */
          public String handleSpecialCharacters(String str){
        	  return str.replaceAll("&amp;", "Native_AMPERSAND")
	    				.replaceAll("&nbsp;", "Native_SPACE")
	    				.replaceAll("&", "&amp;")
	    				.replaceAll("Native_AMPERSAND", "&amp;")
	    				.replaceAll("Native_SPACE", "&nbsp;");
		 
	     }
		 
     /**
      * Decodes the stream as UTF-8 one char at a time. Errors are swallowed, so the result is
      * whatever was read before the failure, and the stream is left open.
      */
     private static String convertXMLStreamToString(InputStream is) {
		  StringBuffer b=new StringBuffer();
		  try {
			  int ch;
			  InputStreamReader reader = new InputStreamReader(is, "UTF-8");
	     	  // read the tag to b variable
	     	    while( ( (ch = reader.read() ) ) != -1 ){
				    b.append( (char)ch );
			    } 
		  }catch (Exception e) {
		   }
		  return b.toString();
	}
     /**
      * Reports reachability to the page as the string 'true' or 'false'. Getting an input stream
      * from a fixed public host counts as reachable, and any exception counts as unreachable.
      */
     public void isNetworkAvailable(){
		    
		  try {
			  URL url = new URL("http://www.google.com");
			  URLConnection urlcon = url.openConnection();

					if(urlcon == null) {
						mAppView.loadUrl("javascript:nativeObject.doAction('gotNetworkReachable','false')");
						
					}   
					
			  InputStream is = urlcon.getInputStream();
				if(is==null){
					mAppView.loadUrl("javascript:nativeObject.doAction('gotNetworkReachable','false')");
				}
				else{
					is.close();
					mAppView.loadUrl("javascript:nativeObject.doAction('gotNetworkReachable','true')");
				}
				
			   
						
          } catch (Exception e) {
        	 
			   mAppView.loadUrl("javascript:nativeObject.doAction('gotNetworkReachable','false')");
		  }
	}
     /**
      * Same hand-built multipart POST as the four-argument overload, with parts for file,
      * inspectionresponseid and questionid. The file name is prefixed through createFileName with
      * userId. The iresponseId and questionId parameters shadow the static fields of the same
      * names.
      */
     public void sendMultipartData(String fileuploadurl,String userId,String iresponseId,String questionId,String fileName){

	 	 String uploadFileLocalPath = ACESSDIR + fileName;
	 	 Log.i("uploadFileLocalPath == ",uploadFileLocalPath);
	 	 Log.i("userid == ",userId);
	 	 Log.i("inspectionresponseid == ",iresponseId);
	 	 Log.i("questionid == ",questionId);
	 	 Log.i("fileName == ",fileName);
	  	
	 	 try
	 	 {
	 	

		 	 String lineEnd = "\r\n";

		 	 String twoHyphens = "--";

		 	 String boundary =  "*****";

		 	 URL connectURL = new URL(fileuploadurl);

		 	 HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();

		 	
		 		 conn.setDoInput(true);
		 		 conn.setDoOutput(true);
		 		 conn.setUseCaches(false);

		 		 conn.setRequestMethod("POST");

		 		 conn.setRequestProperty("Connection", "Keep-Alive");

		 		 conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
		 	
		 		 DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		 		 StringBuffer startmessage = null;
		 		 StringBuffer endmessage = null;
		 		
		 		 endmessage = new StringBuffer(lineEnd+twoHyphens + boundary + twoHyphens + lineEnd);
		 		 
		 		 // A part is written only when its value is non-empty, so an empty fileName sends
		 		 // no file and never opens a local file.
		 		 if(!fileName.equals("")){
		 		     
			 		 startmessage = new StringBuffer(twoHyphens+boundary+lineEnd);
			 		 startmessage.append("Content-Disposition: form-data; name=\"file\";filename=\""+createFileName(userId,fileName)+"\"\r\n"
			 			 + "Content-Type:"+ fileName.substring(fileName.indexOf(".")+1)+"\r\n"
			 			 + "Content-transfer-encoding: base64\r\n\r\n");
			 		 dos.write(startmessage.toString().getBytes());
			 		 
			 		 FileInputStream fStream = new FileInputStream(uploadFileLocalPath);

			 		 int bufferSize = 1024;
			 		 byte[] buffer1 = new byte[bufferSize];

			 		 int length = -1;
			 		 while((length = fStream.read(buffer1)) > 0){
				 			 dos.write(buffer1,0,length);
			 		 }
			 		 fStream.close();
			 		 dos.write(lineEnd.getBytes());
		 		 }
		 		
		 		 if(!iresponseId.equals("")){
		 		     
		  			 startmessage = new StringBuffer(twoHyphens+boundary+lineEnd);
			 		 startmessage.append("Content-Disposition: form-data; name=\"inspectionresponseid\"\r\n"
		  			 + "Content-transfer-encoding: UTF-8\r\n\r\n");
			 		 
		  			 dos.write(startmessage.toString().getBytes());
		  			 dos.write(iresponseId.getBytes());
		  			 dos.write(lineEnd.getBytes());
		 		 }
		 		 
		 		 if(!questionId.equals("")){
	
		 			 startmessage = new StringBuffer(twoHyphens+boundary+lineEnd);
		 			 startmessage.append("Content-Disposition: form-data; name=\"questionid\"\r\n"
			  			 + "Content-transfer-encoding: UTF-8\r\n\r\n");
		  			 dos.write(startmessage.toString().getBytes());
		 			 dos.write(questionId.getBytes());
		 		 }
		 		 
		 		 dos.write(endmessage.toString().getBytes());
		 		 // Reading the response sends the request and blocks until the server replies.
		 		 InputStreamReader is = new InputStreamReader(conn.getInputStream(), "UTF-8");
		 		 int ch;
		 		 StringBuffer b = new StringBuffer();
		 		 while( ( ch = is.read() ) != -1 ){
		 			 b.append( (char)ch );
		 		 } 
		 		 String s=b.toString();
		 		 Log.i("Response", s);
		 		 dos.flush();
		 		 dos.close();
		 		 mAppView.loadUrl("javascript:nativeObject.doAction('gotFileResponse','"+escapeJsString(s)+"')");

		}
		catch (Exception e)
		{
			mAppView.loadUrl("javascript:nativeObject.doAction('gotFileResponse','"+"File could not be uploaded"+"')");
		}
    }
 
     /**
      * Plain concatenation with no separator: userId "7" and "a.jpg" give "user7a.jpg".
      */
     public String createFileName(String userId,String fileName){
    	return  "user"+userId+fileName;
     }

     private static String escapeJsString(String value) {
    	 // String.valueOf turns a null argument into the text "null" instead of throwing.
    	 String str = String.valueOf(value);
    	 StringBuilder sb = new StringBuilder(str.length() + 16);
    	 for (int i = 0; i < str.length(); i++) {
    		 char c = str.charAt(i);
    		 if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == '%'
    				 || c < 0x20 || c == '\u2028' || c == '\u2029' || c == 0x7f) {
    			 sb.append(String.format("\\u%04x", (int) c));
    		 } else {
    			 sb.append(c);
    		 }
    	 }
    	 return sb.toString();
     }
     
     /**
      * "Ok" or an empty type shows a one-button dialog, and "yesno" shows Yes and No buttons.
      * Every button only closes the dialog, so no choice is passed back. "toast" and any unknown
      * type show nothing.
      */
     public void showMessage(String message,String messageType,String title){
    	 if(messageType.equals(ALERT_OK_ONLY) || messageType.equals("")){
    		  AlertDialog.Builder builder = new AlertDialog.Builder(mCtx).
		      setTitle(title).
		      setMessage(message).
		      setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                // Do nothing but close the dialog
		            	
		            }
		        });
    	  builder.show();
    	 }else if(messageType.equals(ALERT_YES_NO) || messageType.equals("")){
    		 AlertDialog.Builder builder = new AlertDialog.Builder(mCtx).
     	     setTitle(title).
     	     setMessage(message).
     	     setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                // Do nothing but close the dialog
		            	
		            }
		        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                // Do nothing but close the dialog
		            	
		            }
		        });
    		  
    		     builder.show();
    	 }else if(messageType.equals("toast")){
    		
    	 }
     
     }
     /**
      * Called by AudioService when a start attempt finishes. It closes the progress dialog opened
      * by playStreams and passes the status to the page.
      */
     public void backFromAudioService(String status){
    	 
         Log.v(className, "backFromAudioService():  working status: " + status);
         try {
        	   // ringProgressDialog is null if no playStreams call came first. The resulting
        	   // exception is logged as an analytics event instead of stopping the callback to the
        	   // page.
        	   ringProgressDialog.dismiss();
		} catch (Exception h) {
			sendTrackerEvent("Exception", "backFromAudioService", null, null);
		}

    	 
    	 mAppView.loadUrl("javascript:nativeObject.doAction('backFromRadioPlay','" + escapeJsString(status) + "')");
     }
    
     /**
      * Finishes the shared activity when AudioService reports that it has stopped.
      */
     public void backFromServiceDestroy(){
    	 Log.v(className, "backFromServiceDestroy():  Service stopped ");
    	 	mainActivity.finish();
          }
     
     /**
      * Shows a progress dialog that cannot be cancelled and stores the streams where AudioService
      * reads them. Playback starts on a background thread so gap returns at once. The dialog stays
      * up until backFromAudioService dismisses it.
      */
     private void playStreams(Stream[] streams){
   	   
         Log.v(className, "Strream Length: " + streams.length);
          
          ringProgressDialog = ProgressDialog.show(mainActivity, "Please wait ...", "Starting radio station ...", true);
          
          ringProgressDialog.setCancelable(false);
          
          // Must be set before the thread runs so that playIt sees the new streams.
          AudioService.streams = streams;
           new Thread(new Runnable() {
			   @Override
			   public void run() {
				   try{
					   // When the service is not running yet, the controller link is set again and
					   // the service is started before playIt is called.
					   if(!AudioService.isServiceStarted){
							  Log.v(className, "Service not already started");
					     	  AudioService.controller = controller;
					    	  Intent objIntent = new Intent(mCtx, AudioService.class);
							  mCtx.startService(objIntent);
							  AudioService.playIt(mCtx);
					    	 
					      }else{
					    	  Log.v(className, "Service already started");
					    	  AudioService.playIt(mCtx);
					      }
					   // Keeps the worker thread alive for 10 seconds after playIt returns.
					   // Interruptions and other errors on this thread are ignored.
					   Thread.sleep(10000);
				   }catch(Exception e){}
				   
			   }
        }).start();
   
     }
     
     /**
      * Sends one analytics event through the tracker. Label and value may be null, and every call
      * in this class passes null for both.
      */
     public void sendTrackerEvent(String eventCategory,String eventAction,String eventLabel,Long eventValue){
    	  tracker.send(MapBuilder
     			  .createEvent(eventCategory,     // Event category (required)
     	                       eventAction,  // Event action (required)
     	                       eventLabel,   // Event label
     	                       eventValue)            // Event value
     	        .build()
     			  );
 
}

}
