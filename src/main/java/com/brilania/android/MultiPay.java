/*
 * Routes in-game purchases through the EgamePay SDK after working out the device's carrier from
 * its subscriber ID (IMSI). catchCarrier reads the primary SIM's IMSI; if that gives no known
 * carrier, it tries three reflective second-slot lookups in turn, and each one stores the IMSI it
 * finds and classifies it through carrierSwitch. Every method relies on the static activity that
 * init stores, so init must run first. pay refreshes the carrier and stores the request id in a
 * static field, and the SDK listener reports success, failure or cancel through
 * GameActivity.onPaymentResult.
 */
package com.brilania.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;
import cn.play.dserv.CheckTool;
import cn.play.dserv.ExitCallBack;

import com.brilania.android.stats.flurry.UMengTracker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MultiPay
{
	/**
	 * Status codes for GameActivity.onPaymentResult. MSDK_ENDED fills the first argument and the
	 * MSDK_TS_* values fill the second, so MSDK_TS_FAILED and MSDK_ENDED can both be 2 without
	 * clashing.
	 */
	private static final int MSDK_TS_COMPLETED = 0;
	
	private static final int MSDK_TS_CANCELED = 3;
	private static final int MSDK_TS_FAILED = 2;
	private static final int MSDK_ENDED = 2;
	/**
	 * After catchCarrier, carrier holds one of these four values, and the same value is passed to
	 * UMengTracker.setPurchaseSource.
	 */
	public static final int 	CARRIER_UNKNOWN = 2;	
	public static final int 	CARRIER_MOBILE = 5;
	public static final int 	CARRIER_UNICOM = 6;
	public static final int 	CARRIER_TELCOM = 7;
	/**
	 * pay rejects any index outside 0 to 19, which matches the 20 rows in each billing table.
	 */
	private static final int MAX_PRODUCT_INDEX = 20;
	static String TAG = "MultiPay";
	public static int carrier;
	/**
	 * Each row is {billing code, price as text}, and the row number is the product index used by
	 * pay and getPrice.
	 */
	private static String[][] unicomBillingCode = 
	{					 
									 {"001", "6"},
									 {"002", "0.1"},
									 {"003", "2"},
									 {"004", "6"},
									 {"005", "18"},
									 {"006", "28"},
									 {"007", "1"},
									 {"008", "1"},
									 {"009", "1"},
									 {"010", "1"},
									 {"011", "18"},
									 {"012", "18"},
									 {"013", "12"},
									 {"014", "12"},
									 {"015", "6"},
									 {"016", "28"},
									 {"017", "2"},
									 {"018", "12"},
									 {"019", "28"},
									 {"020", "1"}									 
	};
	
	/**
	 * Only this table's first column reaches the SDK, where egamePay sends it as "toolsAlias";
	 * getPrice reads the second column when carrier is CARRIER_TELCOM.
	 */
	private static String[][] egameBillingCode = 
	{					 
									 {"5130702", "6"},
									 {"000", "0.1"},
									 {"5130703", "2"},
									 {"5130704", "6"},
									 {"5130705", "18"},
									 {"5130706", "28"},
									 {"5130707", "1"},
									 {"5130708", "1"},
									 {"5130709", "1"},
									 {"5130710", "1"},
									 {"5130711", "18"},
									 {"5130712", "18"},
									 {"5130713", "12"},
									 {"5130714", "12"},
									 {"5130715", "6"},
									 {"5130716", "28"},
									 {"5130717", "2"},
									 {"5130718", "12"},
									 {"5130719", "28"},
									 {"5130720", "1"}									 
	};
	
	private static String[][] cmccBillingCode = 
	{					 
									 {"001", "6"},
									 {"002", "0.1"},
									 {"003", "2"},
									 {"004", "6"},
									 {"005", "18"},
									 {"006", "28"},
									 {"007", "1"},
									 {"008", "1"},
									 {"009", "1"},
									 {"010", "1"},
									 {"011", "18"},
									 {"012", "18"},
									 {"013", "12"},
									 {"014", "12"},
									 {"015", "6"},
									 {"016", "28"},
									 {"017", "2"},
									 {"018", "12"},
									 {"019", "28"},
									 {"020", "1"}									 
	};
	
	private static String[][] defaultBillingCode = 
	{					 
									 {"001", "6"},
									 {"002", "0.1"},
									 {"003", "2"},
									 {"004", "6"},
									 {"005", "18"},
									 {"006", "28"},
									 {"007", "1"},
									 {"008", "1"},
									 {"009", "1"},
									 {"010", "1"},
									 {"011", "18"},
									 {"012", "18"},
									 {"013", "12"},
									 {"014", "12"},
									 {"015", "6"},
									 {"016", "28"},
									 {"017", "2"},
									 {"018", "12"},
									 {"019", "28"},
									 {"020", "1"}									 
	};
	
    /**
     * This is null until init runs, and every method here dereferences it.
     */
    static GameActivity activity;
    
	/**
	 * Holds the last IMSI found by catchCarrier or one of the second-slot probes, and
	 * carrierSwitch reads it.
	 */
	private static String imsi;
	 
	/**
	 * The Toast is posted through runOnUiThread, so this can be called from any thread.
	 */
	public static void alarmNoSimCard(final String alarm) {
		activity.runOnUiThread(new Runnable() {
            public void run() {
            	Toast t = Toast.makeText(activity.getApplicationContext(), alarm, Toast.LENGTH_LONG);
            	t.setGravity(Gravity.CENTER, 0, 0);
            	t.show();
            }
        });
	}
	/**
	 * Reads the second slot's IMSI through the hidden Phone.GEMINI_SIM_2 constant and
	 * TelephonyManager.getSubscriberIdGemini, both found by reflection. Where they don't exist the
	 * lookup throws, which is logged and returns false. A true result means an ID was found and
	 * classified, not that the carrier is known.
	 */
	public static boolean isMtkSim2()  
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

			Class<?> phoneClass = Class.forName("com.android.internal.telephony.Phone");
			Field sim2Field = phoneClass.getField("GEMINI_SIM_2");
			sim2Field.setAccessible(true);
			int geminiSim2 = (Integer)sim2Field.get(null);
			Method method = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", int.class);
			
			String  subscriberId = (String)method.invoke(tm, geminiSim2);
			
			if (null == subscriberId || 0 == subscriberId.length())
			{
				return false;
				
			}
			else
			{
				imsi=subscriberId;				
				carrierSwitch();
			}
			return true;
			

		}
		catch(Exception ex)
		{
			Log.d(TAG, "exception is " + ex.getMessage());
			return false;
			
		}		

		
	}
	
	/**
	 * Works like isMtkSim2, except it asks PhoneFactory.getServiceName for the second slot's
	 * service name and reads getSubscriberId from that manager.
	 */
	private static boolean isSpreadSim2()
	{
		try
		{
			int geminiSim2 = 1;
			Class<?> phoneFactoryClass = Class.forName("com.android.internal.telephony.PhoneFactory");
			Method method = phoneFactoryClass.getMethod("getServiceName", String.class, int.class);		

			String  service = (String)method.invoke(phoneFactoryClass, Context.TELEPHONY_SERVICE, geminiSim2);
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(service);
			String subscriberId = tm.getSubscriberId();

			if (null == subscriberId || 0 == subscriberId.length())
			{
				return false;
				
			}
			else
			{
				imsi=subscriberId;				
				carrierSwitch();
			}
			return true;

		}
		catch(Exception ex)
		{		
			Log.d(TAG, "exception is " + ex.getMessage());
			return false;
			
		}	
		
		
	}

	
	/**
	 * The third probe: it calls getSubscriberId(1) on the "phone_msim" service through
	 * MSimTelephonyManager.
	 */
	public static boolean isQualcommSim2()
	{
	
		try
		{
			Class<?> msimTelephonyManagerClass = Class.forName("android.telephony.MSimTelephonyManager");
			  Object msimTelephonyManager = activity.getSystemService("phone_msim");
			  Method method = msimTelephonyManagerClass.getMethod("getSubscriberId", int.class);
			  int geminiSim2 = 1;
			  String subscriberId = (String)method.invoke(msimTelephonyManager,geminiSim2);
			  
			if (null == subscriberId || 0 == subscriberId.length())
			{
				return false;
				
			}
			else
			{
				imsi=subscriberId;				
				carrierSwitch();
			}	 


		}
		catch(Exception ex)
		{
			Log.d(TAG, "exception is " + ex.getMessage());
			return false;
		}	
		
		// This is reached only after a non-empty ID has been stored and classified.
		return true;
			
	}

	
	/**
	 * Prefix checks run in order and the first match wins. For example, an IMSI starting "46001"
	 * sets CARRIER_UNICOM. A null imsi throws inside the try and ends as CARRIER_UNKNOWN.
	 */
	public static void carrierSwitch()
	{	

		
		try{
		 
			if (imsi.startsWith("46000")||
				imsi.startsWith("46002")||
				imsi.startsWith("46007"))
			{
				carrier = CARRIER_MOBILE;
			}
			else if(imsi.startsWith("46001")||imsi.startsWith("46006"))
			{
				carrier = CARRIER_UNICOM;
			}
			else if(imsi.startsWith("46003")||imsi.startsWith("46005"))
			{
				carrier = CARRIER_TELCOM;
			}
			else
			{				
				carrier = CARRIER_UNKNOWN;
			}

		}
		catch(Exception ex)
		{					
			Log.d(TAG, "exception is " + ex.getMessage());				
			carrier = CARRIER_UNKNOWN;
			
		}

	}	
	
	/**
	 * Re-detects the carrier on every call and can show the no-SIM toast as a side effect.
	 */
	public static void catchCarrier() 
	{		
		boolean sim2 = false;
		try
		{
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			String subscriberId = tm.getSubscriberId();

			if (null == subscriberId || 0 == subscriberId.length())
			{
				carrier = CARRIER_UNKNOWN;
				
			}
			else
			{
				imsi=subscriberId;				
				carrierSwitch();

			}

		}
		catch(Exception ex)
		{					
			Log.d(TAG, "exception is " + ex.getMessage());				
			carrier = CARRIER_UNKNOWN;
			
		}			


		// The fallback runs only when the primary SIM gave no known carrier. Each probe runs only
		// if the one before returned false. The toast shows when all three fail, or when the probe
		// that succeeded still classifies as unknown.
		if(carrier == CARRIER_UNKNOWN)
		{
			sim2 = isMtkSim2();
			if (true != sim2)
			{
				sim2 = isSpreadSim2();
				if (true != sim2)
				{
					sim2 = isQualcommSim2();
					if (true != sim2)
					{
						alarmNoSimCard("没有检测到SIM卡");
					}
					else
					{
						if(carrier == CARRIER_UNKNOWN)
						{
							alarmNoSimCard("没有检测到SIM卡");
						}	
					}
				}
				else
				{
					if(carrier == CARRIER_UNKNOWN)
					{
						alarmNoSimCard("没有检测到SIM卡");
					}					
				}
			}
			else
			{
				if(carrier == CARRIER_UNKNOWN)
				{
					alarmNoSimCard("没有检测到SIM卡");
				}				
			}
		}

		Log.d(TAG, "Carrier is" + carrier);
		/* 设置计费平台信息 */
		UMengTracker.setPurchaseSource(carrier);
	}

	/**
	 * Must be called before every other method, since it stores the activity and initializes
	 * EgamePay with it.
	 */
	public static void init(GameActivity act) 
	{
		activity = act;
		EgamePay.init(activity);
	}
	
	public static void onPause()
	{
		EgameAgent.onPause(activity);
	}
	
	public static void onResume()
	{
		EgameAgent.onResume(activity);
	}
	
	/**
	 * Each call re-runs full detection, including any probes and toast.
	 */
	public static int getCarrier()
	{
		catchCarrier();
		return carrier;
	}
		
    /**
     * pay writes this and the listener callbacks read it when they fire, so a callback reports the
     * id that pay stored most recently.
     */
    static String buyProductRequestId;
    
    private static void unicomPay(final int index, final String requestProductId) 
    {
    	
    }
    
    /**
     * Stops music, sends the alias for this index to EgamePay.pay on the UI thread, and in each
     * listener restarts music before reporting the result.
     */
    private static void egamePay(final int index, final String requestProductId) 
    {
    	activity.nativeMusicStopStart(false);

    	final String payAlias = egameBillingCode[index][0];
    	final HashMap<String, String> payParams = new HashMap<String,String>();  
    	payParams.put("toolsAlias", payAlias);
       	
        activity.runOnUiThread(new Runnable() {
            public void run() 
            {
            	Log.i(TAG, "start pay, payAlias " + payAlias);
                EgamePay.pay(activity, payParams, new EgamePayListener() {

                    @SuppressWarnings("rawtypes")
                    public void paySuccess(Map params) {

                        Log.i(TAG, "pay success");
                        activity.nativeMusicStopStart(true);
                        GameActivity.onPaymentResult(MSDK_ENDED, MSDK_TS_COMPLETED, buyProductRequestId);

                    };

                    @SuppressWarnings("rawtypes")
                    public void payFailed(Map params, int errorInt){
                        Log.i(TAG, "pay failed " + errorInt);
                        activity.nativeMusicStopStart(true);
                        GameActivity.onPaymentResult(MSDK_ENDED, MSDK_TS_FAILED, buyProductRequestId);
                    };

                    @SuppressWarnings("rawtypes")
                    public void payCancel(Map params) {
                        Log.i(TAG, "pay canceled");
                        activity.nativeMusicStopStart(true);
                        GameActivity.onPaymentResult(MSDK_ENDED, MSDK_TS_CANCELED, buyProductRequestId);
                    };
                });
        
            }
        });
    }
    
    private static void cmccPay(final int index, final String requestProductId) 
    {
    	
    }
      
   /**
    * The request id is stored and the carrier re-detected before the bounds check, so an
    * out-of-range index returns without any onPaymentResult call.
    */
   public static void pay(final int index, final String requestProductId) 
    {
         
        buyProductRequestId = requestProductId;
        catchCarrier();
        
        if (index < 0 || index >= MAX_PRODUCT_INDEX)
        	return;

        Log.i(TAG, "pay");

        // All three known carriers go through egamePay. An unknown carrier reports failure at
        // once, without calling the SDK.
        switch (carrier)
        {
        case MultiPay.CARRIER_UNICOM:
        	egamePay(index, requestProductId);
        	break;

        case MultiPay.CARRIER_MOBILE:
        	egamePay(index, requestProductId);
        	break; 	

        case MultiPay.CARRIER_TELCOM:
        	egamePay(index, requestProductId);
        	break; 	

        default:
        	Log.i(TAG, "unknown error" );
        	GameActivity.onPaymentResult(MSDK_ENDED, MSDK_TS_FAILED, requestProductId);
        	break;
        		
        		
        	
        }   	
    }
	
	/**
	 * Uses the carrier from the last detection without refreshing it. For example, with
	 * CARRIER_TELCOM and index 0, it parses egameBillingCode[0][1], "6", and returns 6.
	 */
	public static int getPrice(int index) 
	{    
	
		int price;
		
		switch(carrier)
		{
		case MultiPay.CARRIER_UNICOM:
		     price = Integer.parseInt(unicomBillingCode[index][1]);
		
		     break;
		
		case MultiPay.CARRIER_MOBILE:
			 price = Integer.parseInt(cmccBillingCode[index][1]);
		
		     break;
		
		case MultiPay.CARRIER_TELCOM:
			 price = Integer.parseInt(egameBillingCode[index][1]);
			 break;
		
		default:
			 price = Integer.parseInt(defaultBillingCode[index][1]);
			 break;
		}
		
		return price;
	}
	
	/**
	 * These overloads forward a caller-supplied Context to EgameAgent instead of the stored
	 * activity.
	 */
	public static void onPause(Context context) {
	   EgameAgent.onPause(context);
    	
	}
	
	public static void onResume(Context context) {
	   EgameAgent.onResume(context);
    }
	
	/**
	 * Shows the CheckTool exit flow on the UI thread. Confirming calls activity.quitApp, and
	 * cancelling leaves the game running.
	 */
	public static void exitGame() 
	{
		activity.runOnUiThread(new Runnable() {
            public void run() {
		CheckTool.exit(activity, new ExitCallBack() {

	        	public void exit() {
	                    Log.i(TAG, "onConfirmExit");
	                    activity.quitApp();
	            }

	            public void cancel() {            
	            }
	        });
			
            }
		});
	}
	
	/**
	 * Opens a fixed web address in whatever app handles ACTION_VIEW.
	 */
	public static void moreGames()
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://wapgame.189.cn")));
	}
}
