/*
 * Wraps each operation of a SOAP web service as a static method that builds a request, sends it
 * over HTTP with ksoap2 and turns the reply into a plain Java value. Every call follows the same
 * path: a SoapObject carrying the operation name and named parameters becomes the body of a SOAP
 * envelope, and most requests also carry the header from getSoapHeader, built from the stored user
 * name and password. HttpTransportSE then posts the envelope to the address MyAppShared.getURL
 * returns; one update check uses its own fixed endpoint instead. Replies come back as a String[]
 * triple of status, data and message, a WebResultBean, an int, a String, or a list of string maps
 * built from selected child elements. Network and XML parse failures are caught and mapped to
 * sentinel values rather than thrown. Every network method blocks until the reply or the timeout,
 * so callers have to run them off the Android main thread.
 */
package com.drareno.eqguantang.webservice;

import android.content.Context;
import android.net.ConnectivityManager;

import com.drareno.eqguantang.bean.WebResultBean;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no instance state: every member is static, and the only shared value is the namespace
 * constant. The service address and the credentials are read from MyAppShared on each call, so a
 * change to either takes effect on the next request without any reset or re-initialisation here.
 */
public class WebserviceImport {
	// webservice 命名空间
	private static final String SERVICE = "http://eqservice.example/";

	/**
	 * Reports whether the device currently has a usable network. It returns false when no network
	 * is active, and otherwise whatever the active network reports from isAvailable. It sends
	 * nothing to the service, so it works as a quick check before the blocking calls below.
	 */
	public static boolean isOpenNetwork(Context context) {  
		
	    // getSystemService returns Object, so the cast to ConnectivityManager is needed. On
	    // Android, reading the active network requires the network-state permission in the
	    // manifest.
	    ConnectivityManager connManager = (ConnectivityManager) context  
	            .getSystemService(Context.CONNECTIVITY_SERVICE);  
	    // getActiveNetworkInfo is called twice, and the null test guards the second call. When no
	    // network is active it returns null, and the method falls through to false.
	    if (connManager.getActiveNetworkInfo() != null) {  
	        return connManager.getActiveNetworkInfo().isAvailable();  
	    }  
	    return false;  
	}
	
	//设置SOAPHeader
	public static Element[] getSoapHeader(Context context)
	{
		// Builds the authentication header sent with most operations: one MySoapHeader element in
		// the service namespace, holding UserName and password children whose text is read from
		// MyAppShared at call time. A one-element array is returned because the envelope's
		// headerOut field takes an array of elements, and a new array is made on every call, so
		// envelopes never share header objects.
		Element[] header=new Element[1];  
        // createElement on a fresh Element only acts as a factory. The element it returns, not the
        // empty receiver, is what gets stored and filled.
        header[0]=new Element().createElement(SERVICE, "MySoapHeader");
        Element element = new Element().createElement(SERVICE, "UserName");
        // Node.TEXT makes the stored user name the text content of the child. The child names
        // UserName and password are XML names, so they are case sensitive and have to match the
        // server's header type exactly.
        element.addChild(Node.TEXT, MyAppShared.getUserName(context));
        // Children are appended in the order UserName, then password, and the header serialises in
        // that order.
        header[0].addChild(Node.ELEMENT, element);
        Element element2 = new Element().createElement(SERVICE, "password");
        element2.addChild(Node.TEXT, MyAppShared.getPassWord(context));
        header[0].addChild(Node.ELEMENT, element2);
        return header;
	}

    /**
     * Asks the service whether a user name and password are valid, passing them as body parameters
     * rather than through the SOAP header, so it works before any credentials are stored. It
     * returns true only when the reply text is exactly "true". A null reply, any other text such
     * as "True", a network failure or an unparseable reply all yield false, so callers cannot tell
     * a rejected login from an unreachable server.
     */
    public static boolean CheckAuthorize(String UserName, String password, Context context) {
        SoapObject rpc = new SoapObject(SERVICE, "CheckAuthorize");
        // VER11 selects SOAP 1.1, which every call in this class uses except AddEqBug.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("UserName", UserName);
        rpc.addProperty("password", password);
        envelope.bodyOut = rpc;
        // dotNet switches ksoap2 to the parameter layout that .NET web services expect. It is set
        // on every envelope in this class.
        envelope.dotNet = true;
        // encodingStyle is set only here and in getRegName; all the other calls keep the
        // envelope's default.
        envelope.encodingStyle = "UTF-8";
        // This exchange uses a 15000 ms timeout; most other calls use 10000 ms, and the uploads
        // use 100000 ms.
        HttpTransportSE httpTransportSE = new HttpTransportSE(MyAppShared.getURL(context),
                15000);
        // debug keeps the raw request and response text on the transport object. Here the
        // transport is local and is dropped on return, so that text is only reachable while the
        // call runs.
        httpTransportSE.debug = true;

        try {
            // The SOAPAction is the namespace followed by the operation name. call blocks until
            // the reply arrives or the timeout expires, and then fills the envelope's response.
            httpTransportSE.call(SERVICE + "CheckAuthorize", envelope);
            Object object = envelope.getResponse();
            if (object != null) {
                // The comparison is exact and case sensitive, so only the literal text "true"
                // counts as authorised.
                return object.toString().equals("true");
            } else {
                return false;
            }
        } catch (IOException e) {
            // Both catch blocks print the trace and return false. Unchecked exceptions are not
            // caught here and reach the caller.
            e.printStackTrace();
            return false;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return false;
        }
    }

    //ApkUpdate
    public static String[] ApkUpdate(int version,String Apktype,String Packname)
    {
        // Asks a separate update endpoint, not the address from MyAppShared, whether a newer
        // package exists for the given version code, package type and package name. The reply is
        // JSON text: Status goes to ret[0], Data to ret[1] only when Status is "1", and Message to
        // ret[2]. ret[0] is "00" when the reply is null and "01" after a network or XML failure,
        // while a JSON error leaves slots null.
        String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
        SoapObject rpc=new SoapObject("http://tempuri.org/", "ApkUpdate_1_0");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // version is added as an int property, so it is serialised as a number rather than as
        // text.
        rpc.addProperty("version",version);
        rpc.addProperty("Apktype", Apktype);
        rpc.addProperty("Packname", Packname);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        // This call uses its own fixed address, a different namespace, a 10000 ms timeout and no
        // SOAP header, so it depends neither on the stored login nor on the stored server URL.
        HttpTransportSE trans=new HttpTransportSE("http://update.example/CheckUpdate.asmx",10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug = true;
        try
        {
            // The SOAPAction here is built from the same fixed namespace as the request element,
            // and both have to agree with what the update service declares.
            trans.call("http://tempuri.org/"+"ApkUpdate_1_0", ssenvelope);
            // The cast assumes a primitive reply. A structured reply would throw
            // ClassCastException, which neither catch below handles, so it would reach the caller.
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    // The reply text must be a JSON object with the fields Status, Message and, on
                    // success, Data. getString throws JSONException when a field is missing.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    if(AStatus.equals("1")){
                        // Data is read only when Status is "1", so ret[1] stays null for any other
                        // status.
                        ret[1]=jsonObject.getString("Data");
                    }
                    // ret[0] is written after the Data read. If Status is "1" but Data is missing,
                    // the exception fires first and ret[0] is left null as well.
                    ret[0]=AStatus;//状态值
                    // If Message is missing, the exception comes after ret[0] is set, so the
                    // caller sees a status with a null message.
                    ret[2]=jsonObject.getString("Message");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // A null reply yields status "00" with no message; only the two failure branches
                // below fill ret[2].
                ret[0]="00";
            }
        }
        catch (IOException e)
        {

            e.printStackTrace();
            // A network failure gives "01" with the exception's own message, which may itself be
            // null.
            ret[0]="01";
            ret[2]=e.getMessage();//获取数据报错
        }
        catch (XmlPullParserException e)
        {

            e.printStackTrace();
            // An XML parse failure also gives "01", but with a fixed message string instead of
            // exception text, so ret[2] is the only way to tell the two failures apart.
            ret[0]="01";
            ret[2]="获取数据异常3";//获取数据异常
        }
        return ret;
    }

    //CheckAuthorize
    public static String[] CheckAuthorize_new(String UserName,String password,String time,Context context)
    {
        // Sends the user name, password and a caller-supplied time string to the login operation
        // and returns the status triple that most methods here share. ret[0] is the service's
        // Status, ret[1] its Data only on status "1", and ret[2] its Message. Unlike most calls it
        // sends no SOAP header, so it can run before any credentials are stored. Failure codes are
        // "00" for an empty reply and "01" for network or XML errors, each with a message in
        // ret[2].
        String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
        SoapObject rpc=new SoapObject(SERVICE, "CheckAuthorize_new");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("UserName",UserName);
        rpc.addProperty("password", password);
        // time is sent as the given string; its format is whatever the caller and the server agree
        // on.
        rpc.addProperty("time", time);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        // The URL is read from MyAppShared on every call, so a changed server address takes effect
        // on the next request.
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        try
        {
            trans.call(SERVICE+"CheckAuthorize_new", ssenvelope);
            // getResponse returns the first element of the reply body. For the JSON-returning
            // operations this is expected to be a single string primitive.
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // A JSON error at any getString call is caught below and only printed, so the
                    // caller gets back whichever slots were filled before it.
                    String AStatus=jsonObject.getString("Status");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
                    }
                    ret[0]=AStatus;//状态值
                    ret[2]=jsonObject.getString("Message");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0]="00";
                // Unlike ApkUpdate, an empty reply here also carries a fixed message in ret[2], so
                // code that displays ret[2] shows text rather than null.
                ret[2]="获取数据异常1";//获取数据异常
            }
        }
        catch (IOException e)
        {

            // ksoap2 reports a SOAP fault from the server as a SoapFault, which is an IOException,
            // so server-side errors also end up here as "01" with the fault text in ret[2].
            e.printStackTrace();
            ret[0]="01";
            ret[2]=e.getMessage();//获取数据报错
        }
        catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]="获取数据异常3";//获取数据异常
        }
        return ret;
    }

    /**
     * Fetches the main screen data with no body parameters, so the caller is identified only by
     * the SOAP header built from the stored credentials. The result follows the status triple:
     * Status, Data on "1" and Message, or "00" for an empty reply and "01" for a failure.
     */
    public static String[] getMainData(Context context) {
        String[] ret = new String[3];
        SoapObject rpc = new SoapObject(SERVICE, "getMainData");
        SoapSerializationEnvelope ssenvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        ssenvelope.bodyOut = rpc;
        ssenvelope.dotNet = true;
        HttpTransportSE trans = new HttpTransportSE(MyAppShared.getURL(context), 10000);
        trans.debug = true;
        // headerOut must be set before call, because the envelope is serialised inside call; a
        // header assigned afterwards would not be sent.
        ssenvelope.headerOut = getSoapHeader(context);
        try {
            trans.call(SERVICE + "getMainData", ssenvelope);
            SoapPrimitive result = (SoapPrimitive) ssenvelope.getResponse();

            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus = jsonObject.getString("Status");
                    if (AStatus.equals("1")) {
                        ret[1] = jsonObject.getString("Data");
                    }
                    ret[0] = AStatus;//状态值
                    ret[2] = jsonObject.getString("Message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The empty-reply branch sets only ret[0]; ret[2] stays null here.
                ret[0] = "00";
            }
        } catch (IOException e) {

            e.printStackTrace();
            ret[0] = "01";
            ret[2] = e.getMessage();//获取数据报错
        } catch (XmlPullParserException e) {

            e.printStackTrace();
            ret[0] = "01";
            ret[2] = "获取数据异常3";//获取数据异常
        }
        return ret;
    }

    /**
     * Same exchange as getMainData, aimed at the repair-plan count operation. It sends no
     * parameters, authenticates through the header, and returns the count, as the server formats
     * it, in ret[1] only on status "1".
     */
    public static String[] getRepairplanCount(Context context) {
        String[] ret = new String[3];
        SoapObject rpc = new SoapObject(SERVICE, "getRepairplanCount");
        SoapSerializationEnvelope ssenvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        ssenvelope.bodyOut = rpc;
        ssenvelope.dotNet = true;
        HttpTransportSE trans = new HttpTransportSE(MyAppShared.getURL(context), 10000);
        trans.debug = true;
        ssenvelope.headerOut = getSoapHeader(context);
        try {
            trans.call(SERVICE + "getRepairplanCount", ssenvelope);
            SoapPrimitive result = (SoapPrimitive) ssenvelope.getResponse();

            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus = jsonObject.getString("Status");
                    if (AStatus.equals("1")) {
                        ret[1] = jsonObject.getString("Data");
                    }
                    ret[0] = AStatus;//状态值
                    ret[2] = jsonObject.getString("Message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ret[0] = "00";
            }
        } catch (IOException e) {

            e.printStackTrace();
            ret[0] = "01";
            ret[2] = e.getMessage();//获取数据报错
        } catch (XmlPullParserException e) {

            e.printStackTrace();
            ret[0] = "01";
            ret[2] = "获取数据异常3";//获取数据异常
        }
        return ret;
    }

	/**
	 * Returns the reply text of getRegName as a plain string. It returns an empty string when the
	 * reply is null or the call fails, so an empty result does not say which of these happened. It
	 * sends no header and no parameters and uses the 15000 ms timeout, like CheckAuthorize.
	 */
	public static String getRegName(Context context)
	{
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "getRegName");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		ssenvelope.bodyOut=rpc;
		ssenvelope.dotNet=true;
		ssenvelope.encodingStyle="UTF-8";
		HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),15000);
		//如果要调试HttpPost，要添加上这一句
		trans.debug=true;
		try 
		{
			trans.call(SERVICE+"getRegName", ssenvelope);
			// The reply is taken as a generic Object and turned into text with toString, so both
			// primitive and structured replies are accepted without a cast.
			Object object=ssenvelope.getResponse();
			if (object!=null)
			{
				return object.toString();
			}
			else 
			{
				return "";
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			return "";
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Calls the operation named by functionname with one wherestr parameter and parses the reply
	 * as an int. The same name is used for the request element and the SOAPAction, so it must name
	 * an operation the service exposes in this namespace. -3 stands for an empty reply, a network
	 * failure or an XML failure.
	 */
	public static int GtMaxId(String functionname,String wherestr,Context context)
	{
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, functionname);
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
		rpc.addProperty("wherestr", wherestr);
		ssenvelope.bodyOut=rpc;
		ssenvelope.dotNet=true;
		HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
		//如果要调试HttpPost，要添加上这一句
		trans.debug=true;
		ssenvelope.headerOut=getSoapHeader(context);
		try 
		{
			trans.call(SERVICE+functionname, ssenvelope);
			Object object=ssenvelope.getResponse();
			if (object!=null)
			{
				// parseInt accepts only an optional sign and digits. A value such as "12.0", or
				// one outside the int range, throws NumberFormatException, which is not caught and
				// reaches the caller.
				return Integer.parseInt(object.toString());
			}
			else 
			{
				// A -3 returned here cannot be told apart from a server that actually answers -3.
				return -3;//获取数据异常
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			return -3;//获取数据报错
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
			return -3;//获取数据异常
		}
	}
	
	//GtCount_RepairList
	public static int GtCount_RepairList(String lastDate,Context context)
	{
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "GtCount_RepairList");
        // Asks for a count of repair list entries relative to lastDate, which is sent as a string.
        // The reply is parsed as an int, with -3 for an empty reply or a caught failure and a
        // NumberFormatException for non-numeric text.
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
		rpc.addProperty("lastDate", lastDate);
		ssenvelope.bodyOut=rpc;
		ssenvelope.dotNet=true;
		HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
		//如果要调试HttpPost，要添加上这一句
		trans.debug=true;
		ssenvelope.headerOut=getSoapHeader(context);
		try 
		{
			trans.call(SERVICE+"GtCount_RepairList", ssenvelope);
			Object object=ssenvelope.getResponse();
			if (object!=null)
			{
				return Integer.parseInt(object.toString());
			}
			else 
			{
				return -3;//获取数据异常
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			return -3;//获取数据报错
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
			return -3;//获取数据异常
		}
	}
	
	//GtMinId_RepairList
	public static int GtMinId_RepairList(String wherestr,boolean ismyself,Context context)
	{
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "GtMinId_RepairList");
        // Same int-returning exchange as GtMaxId but with a fixed operation name, sending wherestr
        // and the ismyself flag. -3 again marks an empty reply or a caught failure.
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
		rpc.addProperty("wherestr", wherestr);
		// A boolean property is serialised in the body as the text true or false.
		rpc.addProperty("ismyself", ismyself);
		ssenvelope.bodyOut=rpc;
		ssenvelope.dotNet=true;
		HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
		//如果要调试HttpPost，要添加上这一句
		trans.debug=true;
		ssenvelope.headerOut=getSoapHeader(context);
		try 
		{
			trans.call(SERVICE+"GtMinId_RepairList", ssenvelope);
			Object object=ssenvelope.getResponse();
			if (object!=null)
			{
				return Integer.parseInt(object.toString());
			}
			else 
			{
				return -3;//获取数据异常
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			return -3;//获取数据报错
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
			return -3;//获取数据异常
		}
	}
	
	/**
	 * Fetches up to top records from GtEq_top and turns each child of the reply into a map keyed
	 * by the names in nodes. Every key in nodes is present in every map, because missing, failing
	 * or empty values become empty strings. It returns null, not an empty list, when the reply is
	 * null or the call fails, so callers must check for null before iterating.
	 */
	public static List<Map<String, Object>> GtEqList(int top,String wherestr,String id,String[] nodes,Context context)
	{
		// The list is created up front, so a reply with no children returns an empty list, which
		// differs from the null returned on failure.
		List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();    
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "GtEq_top");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
		rpc.addProperty("top", top);
		rpc.addProperty("wherestr", wherestr);
		rpc.addProperty("id", id);
		ssenvelope.bodyOut=rpc;
		ssenvelope.dotNet=true;
		HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
		//如果要调试HttpPost，要添加上这一句
		trans.debug=true;
		ssenvelope.headerOut=getSoapHeader(context);
		try 
		{
			trans.call(SERVICE+"GtEq_top", ssenvelope);
			// The reply here is structured, so it is cast to SoapObject. A primitive reply would
			// throw ClassCastException, which the two catches do not cover.
			SoapObject result=(SoapObject) ssenvelope.getResponse();
			if (result!=null)
			{
				// Each direct child of the reply is taken as one record. The loop assumes every
				// child is itself a SoapObject; a primitive child would throw out of the method.
				for (int i = 0; i <result.getPropertyCount(); i++)
				{
					SoapObject object=(SoapObject) result.getProperty(i);
					HashMap<String, Object> map=new HashMap<String, Object>();
					for (int j = 0; j <nodes.length; j++)
					{
						try 
						{
							// "anyType{}" is how ksoap2 prints an element that came back with no
							// content, so it is mapped to an empty string instead of being shown
							// literally.
							if (object.getProperty(nodes[j]).toString().equals("anyType{}")) 
							{
								map.put(nodes[j],"");
							}
							else
							{
								// getProperty is called a second time for the stored value, and it
								// returns the same object as in the test above.
								map.put(nodes[j],object.getProperty(nodes[j]).toString());
							}
						} catch (Exception e) 
						{
							// Catching Exception covers any failure of the lookup, including a
							// null value's toString, so one bad field never drops the whole
							// record.
							map.put(nodes[j],"");
						}
					}
					list.add(map);
				}
			} else
			{
				list=null;
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			list=null;
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
			list=null;
		}
		return list;
	}
	
	/**
	 * Fetches one equipment record by id from GtEq_ByID and returns it as a list holding a single
	 * map keyed by nodes, or null on an empty reply or a failure. Unlike GtEqList, the reply
	 * itself is the record, so its properties are read directly rather than through child rows.
	 */
	public static List<Map<String, Object>> GtEqInfo(int id,String[] nodes,Context context)
	{
		List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();    
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "GtEq_ByID");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
		rpc.addProperty("id", id);
		ssenvelope.bodyOut=rpc;
		ssenvelope.dotNet=true;
		HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
		//如果要调试HttpPost，要添加上这一句
		trans.debug=true;
		ssenvelope.headerOut=getSoapHeader(context);
		try 
		{
			trans.call(SERVICE+"GtEq_ByID", ssenvelope);
			SoapObject result=(SoapObject) ssenvelope.getResponse();
			if (result!=null)
			{
				// A single map is built even when every field is missing; the list then holds one
				// map of empty strings.
				HashMap<String, Object> map=new HashMap<String, Object>();
				for (int j = 0; j <nodes.length; j++)
				{
					try 
					{
						String nodevalue=result.getProperty(nodes[j]).toString();
						// Only the resDt field is shortened, to its first 10 characters. A
						// 19-character timestamp keeps its leading 10, and shorter values are left
						// whole.
						if (nodes[j].equals("resDt"))
						{
							// The cut runs before the empty check, and "anyType{}" has only 9
							// characters, so an empty resDt is never shortened and still maps to
							// an empty string.
							if (nodevalue.length()>=10) 
							{
								nodevalue=nodevalue.substring(0,10);
							}
						}
						if (nodevalue.equals("anyType{}")) 
						{
							map.put(nodes[j],"");
						}
						else
						{
							map.put(nodes[j],nodevalue);
						}
					} catch (Exception e) 
					{
						map.put(nodes[j],"");
					}
				}
				list.add(map);
			} else 
			{
				list=null;
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			list=null;
		} catch (XmlPullParserException e) 
		{
			e.printStackTrace();
			list=null;
		}
		return list;
	}
	
	//Gt_User
	public static List<Map<String, Object>> GtUser(String username,String pwd,String[] nodes,Context context)
	{
		// Sends username and pwd to Gt_User in addition to the header credentials and returns one
		// map per child record, keyed by nodes. Missing or empty fields become empty strings, and
		// an empty reply or a failure returns null.
		List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();    
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "Gt_User");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
		rpc.addProperty("username", username);
		rpc.addProperty("pwd", pwd);
		ssenvelope.bodyOut=rpc;
		ssenvelope.dotNet=true;
		HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
		//如果要调试HttpPost，要添加上这一句
		trans.debug=true;
		ssenvelope.headerOut=getSoapHeader(context);
		try 
		{
			trans.call(SERVICE+"Gt_User", ssenvelope);
			SoapObject result=(SoapObject) ssenvelope.getResponse();
			if (result!=null)
			{
				for (int i = 0; i <result.getPropertyCount(); i++)
				{
					SoapObject object=(SoapObject) result.getProperty(i);
					HashMap<String, Object> map=new HashMap<String, Object>();
					for (int j = 0; j <nodes.length; j++)
					{
						try 
						{
							// The value is read once into nodevalue, whereas GtEqList looks it up
							// twice.
							String nodevalue=object.getProperty(nodes[j]).toString();
							if (nodevalue.equals("anyType{}")) 
							{
								map.put(nodes[j],"");
							}
							else
							{
								map.put(nodes[j],nodevalue);
							}
						} catch (Exception e) 
						{
							map.put(nodes[j],"");
						}
					}
					list.add(map);
				}
			} else
			{
				list=null;
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			list=null;
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
			list=null;
		}
		return list;
	}
	
	//getHistoryRepair
	public static String[] getEqHistoryRepairList(String id,int count,String eqid,Context context)
	{
		// Requests history repair entries for equipment eqid, paged by id and count, from
		// getHistoryRepair and returns the status triple. On status "1", ret[1] holds the Data
		// string as sent, left unparsed for the caller.
		String[] ret=new String[3];
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "getHistoryRepair");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // id is sent as a string and count as an int; the XML types follow the Java types passed
        // to addProperty.
        rpc.addProperty("id",id);
        rpc.addProperty("count",count);
        rpc.addProperty("eqid", eqid);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try 
        {
            trans.call(SERVICE+"getHistoryRepair", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try 
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
                    }
                    ret[0]=AStatus;//状态值
                    ret[2]=jsonObject.getString("Message");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            } 
            else 
            {
                ret[0]="00";
            }
        } catch (IOException e) 
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]="获取数据异常3";//获取数据异常
        }
        return ret;
	}
    //getEqHistoryEqPartsList
	public static String[] getEqHistoryEqPartsList(int eqid,Context context)
    {
        // Requests the parts history for one equipment id and returns the status triple. An empty
        // reply sets only ret[0] to "00" and leaves ret[2] null.
        String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
        SoapObject rpc=new SoapObject(SERVICE, "getHistoryEqPartsList");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("eqid",eqid);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"getHistoryEqPartsList", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
                    }
                    ret[0]=AStatus;//状态值
                    ret[2]=jsonObject.getString("Message");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0]="00";
            }
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]="获取数据异常3";//获取数据异常
        }
        return ret;
    }

    /**
     * Requests upkeep entries for eqid from GetUpKeepList, passing id and top as paging values and
     * wherestr as a filter. It returns the status triple in the same layout as the history calls.
     */
    public static String[] getEqHistoryUpKeepList(int id,int top,String eqid,String wherestr,Context context)
    {
        String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
        SoapObject rpc=new SoapObject(SERVICE, "GetUpKeepList");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("id",id);
        rpc.addProperty("top",top);
        rpc.addProperty("eqid",eqid);
        // wherestr is passed through as text, and any filter syntax it carries is interpreted on
        // the server.
        rpc.addProperty("wherestr",wherestr);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"GetUpKeepList", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
                    }
                    ret[0]=AStatus;//状态值
                    ret[2]=jsonObject.getString("Message");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0]="00";
            }
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]="获取数据异常3";//获取数据异常
        }
        return ret;
    }

    /**
     * Requests the audio attached to one fault record by its id. The service's Data string is
     * returned unchanged in ret[1] on status "1", so any decoding is left to the caller.
     */
    public static String[] getEqBugAudio(int eqbugID,Context context)
    {
        String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
        SoapObject rpc=new SoapObject(SERVICE, "getEqBugAudio");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("eqbugID",eqbugID);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"getEqBugAudio", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
                    }
                    ret[0]=AStatus;//状态值
                    ret[2]=jsonObject.getString("Message");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0]="00";
            }
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]="获取数据异常3";//获取数据异常
        }
        return ret;
    }

    /**
     * Requests the inspection plan list for one user and returns the status triple without ever
     * reading Message. ret[2] is set only when a network failure supplies an exception message.
     */
    public static String[] getInspectPlanListMain(String userName,Context context)
    {
        String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
        SoapObject rpc=new SoapObject(SERVICE, "getInspectPlanListMain");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The Java parameter userName is sent under the property name workName; the property name,
        // not the Java name, is what the server matches.
        rpc.addProperty("workName",userName);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"getInspectPlanListMain", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
                        // Both branches store Status, so ret[0] is set whenever Status parses.
                        // Data is read first on status "1", so a missing Data field leaves ret[0]
                        // null.
                        ret[0]=AStatus;//状态值
                    }
                    else
                    {
                        ret[0]=AStatus;//状态值
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0]="00";
            }
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            // An XML failure leaves ret[2] null here, unlike most of the triple-returning calls.
            ret[0]="01";
        }
        return ret;
    }

	/**
	 * Asks which repair-man rights the stored user has, with no body parameters, and returns the
	 * status triple. Message is read before the status test, so a missing Message leaves every
	 * slot null after the caught JSONException.
	 */
	public static String[] getRight_RepairMan(Context context)
	{
		String[] ret=new String[3];
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "GtRight_RepairMan");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"GtRight_RepairMan", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    // Reading Message first lets both branches store it, and means that status and
                    // message are set together or not at all.
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                    else
                    {
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0]="00";
                ret[2]="获取数据异常1";//获取数据异常
            }
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}

	/**
	 * Requests the appoint repair list, paged by top and id and filtered by wherestr, from
	 * getAppointRepairList, and returns the status triple. The context comes first in this
	 * signature, unlike most methods here.
	 */
	public static String[] getAppointList(Context context,int top,int id,String wherestr) {
		String[] ret=new String[3];
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "getAppointRepairList");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("top",top);
		rpc.addProperty("id",id);
		rpc.addProperty("wherestr",wherestr);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"getAppointRepairList", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
				ret[0]="00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}

	/**
	 * Sends the new and the old password to editPassword and returns the status triple. The call
	 * is authenticated by the header built from the password currently stored. Nothing here
	 * updates the stored password, so the header of later calls keeps carrying whatever
	 * MyAppShared holds until the caller changes it.
	 */
	public static String[] editPassword(String newPassWord,String oldPassWord,Context context) {
		String[] ret=new String[3];
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "editPassword");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("newPwd",newPassWord);
		rpc.addProperty("oldPwd",oldPassWord);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"editPassword", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
				ret[0]="00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}
	
	/**
	 * Requests repair entries in one status, paged by top and id and filtered by wherestr, and
	 * returns the status triple. status is an int whose values are defined by the server.
	 */
	public static String[] getRepairListByStatus(int top,String wherestr,int id,int status,Context context)
	{
		String[] ret=new String[3];
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "getRepairListByStatus");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("top",top);
		rpc.addProperty("wherestr",wherestr);
		rpc.addProperty("id",id);
		rpc.addProperty("status",status);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"getRepairListByStatus", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
				ret[0]="00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}
	
	/**
	 * Requests the verify list, paged by top and id and filtered by wherestr, from getVerifyList.
	 * It returns the same triple, with the same failure codes and messages, as
	 * getRepairListByStatus.
	 */
	public static String[] getVerifyList(int top,String wherestr,int id,Context context)
	{
		String[] ret=new String[3];
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "getVerifyList");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("top",top);
		rpc.addProperty("wherestr",wherestr);
		rpc.addProperty("id",id);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"getVerifyList", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
				ret[0]="00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}

	/**
	 * Submits a verification for fault record eqbugID: the isOk and isBack flags, an int rank
	 * mark, a note and a reason. The values go out under the property names EqBugID, isOk, isBack,
	 * rankmark, bz and reason, which are case sensitive as XML names. The outcome comes back as
	 * the status triple.
	 */
	public static String[] addVerify(int eqbugID,boolean isOK,boolean isBack,int rankmark,String Bz,String reason,Context context) {
		String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
		SoapObject rpc=new SoapObject(SERVICE, "AddVerify");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("EqBugID",eqbugID);
        rpc.addProperty("isOk",isOK);
        rpc.addProperty("isBack",isBack);
        rpc.addProperty("rankmark",rankmark);
        rpc.addProperty("bz",Bz);
        rpc.addProperty("reason",reason);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"AddVerify", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
				ret[0]="00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}

	/**
	 * Records the start of work on fault record eqbugID for the person named in sqr and returns
	 * the status triple. The id property is spelled EqbugID here, not EqBugID as in addVerify.
	 */
	public static String[] addRepairBeginTime(int eqbugID,String sqr,Context context) {
		String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
		SoapObject rpc=new SoapObject(SERVICE, "AddRepairBeginTime");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("EqbugID",eqbugID);
        rpc.addProperty("sqr",sqr);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"AddRepairBeginTime", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                    else
                    {
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0]="00";
                ret[2]="获取数据异常1";//获取数据异常
            }
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}

	/**
	 * Fetches the repair data of one fault record from getRepair_new and returns the status
	 * triple, with the record's Data string in ret[1] on status "1".
	 */
	public static String[] getRepair(int eqbugID,Context context)
	{
		String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
		SoapObject rpc=new SoapObject(SERVICE, "getRepair_new");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("eqbugID",eqbugID);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"getRepair_new", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
				ret[0]="00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}

	/**
	 * Sends username, pwd and wherestr to Gt_RepairMan alongside the header credentials and
	 * returns the status triple. On an empty reply or either failure only ret[0] is set, to "00"
	 * or "01", and ret[2] stays null.
	 */
	public static String[] getRepairMan(String username,String pwd,String wherestr,Context context) {
		String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
		SoapObject rpc=new SoapObject(SERVICE, "Gt_RepairMan");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("username",username);
        rpc.addProperty("pwd",pwd);
        rpc.addProperty("wherestr",wherestr);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"Gt_RepairMan", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
				ret[0]="00";
			}
        } catch (IOException e)
        {

            e.printStackTrace();
            // No message is stored on failure here, so code that shows ret[2] has to cope with
            // null.
            ret[0]="01";
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
        }
		return ret;
	}

	/**
	 * Marks the end of work on one fault record through AddRepairEndTime_new and returns the
	 * status triple. As in getRepairMan, the failure paths set only ret[0].
	 */
	public static String[] addRepairEndTime(int eqbugID,Context context) {
		String[] ret=new String[3];
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "AddRepairEndTime_new");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("EqbugID",eqbugID);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"AddRepairEndTime_new", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
				ret[0]="00";
			}
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
        }
		return ret;
	}

	/**
	 * Sends the fault record id under eqbugId, with a lower-case b unlike the neighbouring calls,
	 * and an isStop flag to AddRepairUseTime. It returns the status triple with no message on the
	 * failure paths.
	 */
	public static String[] addRepairUseTime(int eqbugID,boolean isStop,Context context) {
		String[] ret=new String[3];
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "AddRepairUseTime");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("eqbugId",eqbugID);
        rpc.addProperty("isStop",isStop);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"AddRepairUseTime", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
				ret[0]="00";
			}
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
        }
		return ret;
	}

	/**
	 * Fetches timing data for one fault record and returns the status triple. An empty reply and
	 * an XML failure carry fixed messages, and a network failure carries the exception text.
	 */
	public static String[] getRepairTime(int eqbugID,Context context) {
		String[] ret=new String[3];
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "getRepairTime");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("EqbugID",eqbugID);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"getRepairTime", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
				ret[0]="00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}

	/**
	 * Submits a repair for fault record eqbugid, passing caller-built JSON text as jsonstring. The
	 * text is sent as a string property without any check here, so it has to be valid for the
	 * server before the call. The failure messages here are the submit variants of the fixed
	 * strings, ending in 1 and 3.
	 */
	public static String[] addRepair(String wherestr,int eqbugid,Context context) {
		String[] ret=new String[3];
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "AddRepair_new");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The Java name wherestr carries a JSON document here, not a filter; the property name
        // jsonstring is what the server reads.
        rpc.addProperty("jsonstring",wherestr);
        rpc.addProperty("eqbugID",eqbugid);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"AddRepair_new", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
				ret[0]="00";
				ret[2]="提交异常1";//提交异常
			}
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]="提交异常3";//提交异常
        }
		return ret;
	}

	/**
	 * Submits a repair record as the JSON text in wherestr, without a record id, and returns the
	 * status triple with the same submit messages as addRepair.
	 */
	public static String[] addRepairRecord(String wherestr,Context context) {
		String[] ret=new String[3];
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "AddRepairRecord");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("jsonstring",wherestr);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"AddRepairRecord", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
				ret[0]="00";
				ret[2]="提交异常1";//提交异常
			}
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]="提交异常3";//提交异常
        }
		return ret;
	}

    /**
     * Submits a record against repair plan repairplanID with the JSON text in wherestr. The flow
     * is the same as addRepairRecord apart from the extra int property.
     */
    public static String[] addRepairPlanRecord(String wherestr,int repairplanID,Context context) {
        String[] ret=new String[3];
        /*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
        SoapObject rpc=new SoapObject(SERVICE, "AddRepairPlanRecord");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("jsonstring",wherestr);
        rpc.addProperty("repairplanID",repairplanID);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"AddRepairPlanRecord", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                    else
                    {
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0]="00";
                ret[2]="提交异常1";//提交异常
            }
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]="提交异常3";//提交异常
        }
        return ret;
    }

    /**
     * Submits an upkeep record for upkeepID with the JSON text in wherestr to AddUpKeep and
     * returns the status triple with the submit messages.
     */
    public static String[] addUpkeep(String wherestr,int upkeepID,Context context) {
        String[] ret=new String[3];
        /*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
        SoapObject rpc=new SoapObject(SERVICE, "AddUpKeep");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("jsonstring",wherestr);
        rpc.addProperty("upkeepID",upkeepID);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"AddUpKeep", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                    else
                    {
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0]="00";
                ret[2]="提交异常1";//提交异常
            }
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]="提交异常3";//提交异常
        }
        return ret;
    }

    /**
     * Fetches the detail rows of one inspection plan by rec_id and returns the status triple. It
     * never fills ret[2], not even on a network failure.
     */
    public static String[] getInspectPlanListDetail(String rec_id,Context context)
    {
        String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
        SoapObject rpc=new SoapObject(SERVICE, "getInspectPlanListDetail");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("rec_id",rec_id);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"getInspectPlanListDetail", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
                        ret[0]=AStatus;//状态值
                    }
                    else
                    {
                        ret[0]=AStatus;//状态值
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0]="00";
            }
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
        }
        return ret;
    }

    /**
     * Fetches a page of equipment check plans and wraps the outcome in a WebResultBean instead of
     * an array. Status, data and message start as empty strings, so unlike the triple calls no
     * field is ever null. The service's Status is kept as it is, while local failures use negative
     * codes: -101 for an empty reply, -102 for a network failure and -103 for an XML failure.
     */
    public static WebResultBean getCheckList(int pages,int rows,String wherestr,Context context) {
        String errstr="";
        String data="";
        SoapObject rpc=new SoapObject(SERVICE, "GetEqCheckPlan");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("pages",pages);
        rpc.addProperty("rows",rows);
        rpc.addProperty("wherestr",wherestr);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        // res starts empty, so a JSON error before Status is read leaves an empty status, which
        // differs from every code set below.
        String res="";
        try
        {
            trans.call(SERVICE+"GetEqCheckPlan", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();
            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    res=jsonObject.getString("Status");
                    // Message is read right after Status. If it is missing, res already holds the
                    // status while errstr stays empty.
                    errstr = jsonObject.getString("Message");
                    if(res.equals("1")){
                        data=jsonObject.getString("Data");
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                res="-101";
                errstr="获取数据异常1";//获取数据异常
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            res="-102";
            errstr=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
            res="-103";
            errstr="获取数据异常3";//获取数据异常
        }
        // The bean is built on every path that reaches here, including after a caught exception,
        // so callers receive an object rather than null.
        WebResultBean webResultBean = new WebResultBean(res, data, errstr);
        return webResultBean;
    }

    /**
     * Submits one check result for plan planId and detail planDetailId, with the item data as JSON
     * text, and returns a WebResultBean using the same -101, -102 and -103 codes as getCheckList.
     */
    public static WebResultBean addCheckPlanItem(int planId, int planDetailId, String wherestr,Context context) {
        String errstr = "";
        String data = "";
        SoapObject rpc = new SoapObject(SERVICE, "AddCheckPlanItem");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("planId", planId);
        rpc.addProperty("planDetailId", planDetailId);
        // The property name is jsonstr here, not jsonstring as in the repair submissions.
        rpc.addProperty("jsonstr", wherestr);
        ssenvelope.bodyOut = rpc;
        ssenvelope.dotNet = true;
        HttpTransportSE trans = new HttpTransportSE(MyAppShared.getURL(context), 10000);
        trans.debug = true;
        ssenvelope.headerOut = getSoapHeader(context);
        String res = "";
        try
        {
            trans.call(SERVICE + "AddCheckPlanItem", ssenvelope);
            SoapPrimitive result = (SoapPrimitive) ssenvelope.getResponse();
            if (result != null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    res = jsonObject.getString("Status");
                    errstr = jsonObject.getString("Message");
                    if(res.equals("1")){
                        data = jsonObject.getString("Data");
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            } else
            {
                res = "-101";
                errstr = "获取数据异常1";
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            res = "-102";
            errstr = e.getMessage();
        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
            res = "-103";
            errstr = "获取数据异常3";
        }
        WebResultBean webResultBean = new WebResultBean(res, data, errstr);
        return webResultBean;
    }

    /**
     * Fetches check-plan detail entries for plan planId, paged by rows and id. status, isChange,
     * eqbh and sqlstr are passed through unchanged for the server to apply. The outcome is a
     * WebResultBean with the same codes as getCheckList.
     */
    public static WebResultBean getEqCheckDetails(int planId, int rows, int id, int status, int isChange, String eqbh, String sqlstr, Context context) {
        String errstr="";
        String data="";
        SoapObject rpc=new SoapObject(SERVICE, "GetEqCheckPlanDetails");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("planId",planId);
        rpc.addProperty("rows",rows);
        rpc.addProperty("id",id);
        rpc.addProperty("status",status);
        rpc.addProperty("isChange",isChange);
        rpc.addProperty("eqbh",eqbh);
        rpc.addProperty("sqlstr",sqlstr);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        String res="";
        try
        {
            trans.call(SERVICE+"GetEqCheckPlanDetails", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();
            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    res=jsonObject.getString("Status");
                    errstr = jsonObject.getString("Message");
                    if(res.equals("1")){

                        data=jsonObject.getString("Data");
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                res="-101";
                errstr="获取数据异常1";//获取数据异常
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            res="-102";
            errstr=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
            res="-103";
            errstr="获取数据异常3";//获取数据异常
        }
        WebResultBean webResultBean = new WebResultBean(res, data, errstr);
        return webResultBean;
    }

    /**
     * Calls AddEqBug_RepairMan for fault record eqbugID and returns the status triple. No user
     * parameter is sent, so only the header identifies who is calling.
     */
    public static String[] addEqBug_RepairMan(int eqbugID, Context context) {
        String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
        SoapObject rpc=new SoapObject(SERVICE, "AddEqBug_RepairMan");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("EqBugID", eqbugID);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"AddEqBug_RepairMan", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                    else
                    {
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0]="00";
                ret[2]="获取数据异常1";//获取数据异常
            }
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]="获取数据异常3";//获取数据异常
        }
        return ret;
    }

    /**
     * Counterpart of addEqBug_RepairMan against delEqBug_RepairMan, whose name starts in lower
     * case; the parameter, header and result layout are the same.
     */
    public static String[] delEqBug_RepairMan(int eqbugID, Context context) {
        String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
        SoapObject rpc=new SoapObject(SERVICE, "delEqBug_RepairMan");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("EqBugID", eqbugID);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"delEqBug_RepairMan", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                    else
                    {
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0]="00";
                ret[2]="获取数据异常1";//获取数据异常
            }
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]="获取数据异常3";//获取数据异常
        }
        return ret;
    }

    /**
     * Requests equipment for synchronisation and returns the status triple. top is sent under the
     * name count and eqcode under the name id, so the Java names differ from what the server sees.
     */
    public static String[] getSynEqList(int top, String eqcode, Context context) {
        String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
        SoapObject rpc=new SoapObject(SERVICE, "getSynEqList");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("count", top);
        rpc.addProperty("id", eqcode);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"getSynEqList", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                    else
                    {
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0]="00";
                ret[2]="获取数据异常1";//获取数据异常
            }
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]="获取数据异常3";//获取数据异常
        }
        return ret;
    }

    /**
     * Calls any operation named by method with a single wherestr parameter and returns the status
     * triple, so one helper serves every operation of that shape. The name is used both as the
     * request element and as the SOAPAction suffix. A fault from the server for an unknown name
     * arrives through the IOException branch as "01".
     */
    public static String[] getSynData(String wherestr, String method, Context context) {
        String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
        SoapObject rpc=new SoapObject(SERVICE, method);
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("wherestr", wherestr);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+method, ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                    else
                    {
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0]="00";
                ret[2]="获取数据异常1";//获取数据异常
            }
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
            ret[2]="获取数据异常3";//获取数据异常
        }
        return ret;
    }

    /**
     * Requests parts data for equipment eqid filtered by wherestr, with eqid sent as a string, and
     * returns the status triple.
     */
    public static String[] getEqPJ(String wherestr,String eqid,Context context) {
        String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
        SoapObject rpc=new SoapObject(SERVICE, "getEqPJ");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("wherestr", wherestr);
        rpc.addProperty("eqid", eqid);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"getEqPJ", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1] = jsonObject.getString("Data");
                        ret[0] = AStatus;//状态值
                        ret[2] = AMsg;
                    }
                    else
                    {
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0]="00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        } catch (IOException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {

            e.printStackTrace();
            ret[0]="01";
			ret[2]="获取数据异常3";//获取数据异常
        }
        return ret;
    }

    /**
     * Generic form of GtEqList: it calls the operation named by function with one wherestr
     * parameter and turns each child of the reply into a map keyed by nodes. Missing or empty
     * values become empty strings, and an empty reply or a failure returns null.
     */
    public static List<Map<String, Object>> Gt_bystr(String wherestr,String function,String[] nodes,Context context)
	{
		List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();    
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, function);
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
		rpc.addProperty("wherestr", wherestr);
		ssenvelope.bodyOut=rpc;
		ssenvelope.dotNet=true;
		HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
		//如果要调试HttpPost，要添加上这一句
		trans.debug=true;
		ssenvelope.headerOut=getSoapHeader(context);
		try 
		{
			trans.call(SERVICE+function, ssenvelope);
			SoapObject result=(SoapObject) ssenvelope.getResponse();
			if (result!=null)
			{
				for (int i = 0; i <result.getPropertyCount(); i++)
				{
					SoapObject object=(SoapObject) result.getProperty(i);
					HashMap<String, Object> map=new HashMap<String, Object>();
					for (int j = 0; j <nodes.length; j++)
					{
						try 
						{
							if (object.getProperty(nodes[j]).toString().equals("anyType{}")) 
							{
								map.put(nodes[j],"");
							}
							else
							{
								map.put(nodes[j],object.getProperty(nodes[j]).toString());
							}
						} catch (Exception e) 
						{
							map.put(nodes[j],"");
						}
					}
					list.add(map);
				}
			} else
			{
				list=null;
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			list=null;
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
			list=null;
		}
		return list;
	}

	/**
	 * Same as Gt_bystr with paging: top, wherestr and id are sent to the named operation, and each
	 * child record becomes a map keyed by nodes, following the same empty-string and null rules.
	 */
	public static List<Map<String, Object>> Gt_bystr_top(int top,String wherestr,String id,String function,String[] nodes,Context context)
	{
		List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();    
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, function);
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
		rpc.addProperty("top", top);
		rpc.addProperty("wherestr", wherestr);
		rpc.addProperty("id", id);
		ssenvelope.bodyOut=rpc;
		ssenvelope.dotNet=true;
		HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
		//如果要调试HttpPost，要添加上这一句
		trans.debug=true;
		ssenvelope.headerOut=getSoapHeader(context);
		try 
		{
			trans.call(SERVICE+function, ssenvelope);
			SoapObject result=(SoapObject) ssenvelope.getResponse();
			if (result!=null)
			{
				for (int i = 0; i <result.getPropertyCount(); i++)
				{
					SoapObject object=(SoapObject) result.getProperty(i);
					HashMap<String, Object> map=new HashMap<String, Object>();
					for (int j = 0; j <nodes.length; j++)
					{
						try 
						{
							if (object.getProperty(nodes[j]).toString().equals("anyType{}")) 
							{
								map.put(nodes[j],"");
							}
							else
							{
								map.put(nodes[j],object.getProperty(nodes[j]).toString());
							}
						} catch (Exception e) 
						{
							map.put(nodes[j],"");
						}
					}
					list.add(map);
				}
			} else
			{
				list=null;
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			list=null;
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
			list=null;
		}
		return list;
	}

	/**
	 * Requests fault records from Gt_MyEqBug_new, paged by id and top and filtered by wherestr,
	 * and returns the status triple. The reply is kept as a plain Object and parsed from its text,
	 * so no cast can fail here.
	 */
	public static String[] Gt_MyEqBug(int top,String wherestr,int id,Context context) {
		String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
		SoapObject rpc=new SoapObject(SERVICE, "Gt_MyEqBug_new");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("id",id);
        rpc.addProperty("top",top);
        rpc.addProperty("wherestr",wherestr);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        //设置请求包头。
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"Gt_MyEqBug_new", ssenvelope);
            // Without a SoapPrimitive cast, a structured reply reaches the JSON parser as its
            // printed form and ends in a caught JSONException, leaving the slots null.
            Object result=ssenvelope.getResponse();

            if (result!=null)
            {
                try 
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
				ret[0]="00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        } catch (IOException e)
        {
            e.printStackTrace();
            ret[0]="01";
			ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
            ret[0]="01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}
	
	/**
	 * Fetches the list of equipment parameter types with no body parameters and returns the status
	 * triple.
	 */
	public static String[] getEqParamType(Context context) {
		String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
		SoapObject rpc=new SoapObject(SERVICE, "getEqParamType");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        //设置请求包头。
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"getEqParamType", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try 
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0] = "00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        }
        catch (IOException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]=e.getMessage();//获取数据报错
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}
	
	/**
	 * Adds one named parameter value to equipment EqID, sending eqid, ParamName and ParamValue,
	 * and returns the status triple.
	 */
	public static String[] addEqParam(Context context,int EqID,String ParamName,String ParamValue) {
		String[] ret=new String[3];
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "AddEqParam");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        
        rpc.addProperty("eqid",EqID);
        rpc.addProperty("ParamName",ParamName);
        rpc.addProperty("ParamValue", ParamValue);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        //设置请求包头。
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"AddEqParam", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try 
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
				ret[0]="00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        } catch (IOException e)
        {
            e.printStackTrace();
            ret[0]="01";
			ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
            ret[0]="01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}

	/**
	 * Deletes the equipment parameter entry with the given id and returns the status triple.
	 */
	public static String[] delEqParam(Context context,int id) {
		String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
		SoapObject rpc=new SoapObject(SERVICE, "DelEqParam");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("id",id);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        //设置请求包头。
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"DelEqParam", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try 
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
						ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else 
            {
				ret[0]="00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        } catch (IOException e)
        {
            e.printStackTrace();
            ret[0]="01";
			ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
            ret[0]="01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}


	/**
	 * Changes the name and value of the equipment parameter entry id. The property set matches
	 * addEqParam, with id in place of eqid.
	 */
	public static String[] updateEqParam(Context context,int id,String ParamName,String ParamValue) {
		String[] ret=new String[3];
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "UpdateEqParam");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        
        rpc.addProperty("id",id);
        rpc.addProperty("ParamName",ParamName);
        rpc.addProperty("ParamValue", ParamValue);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        //设置请求包头。
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"UpdateEqParam", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try 
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
						ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0] = "00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        }
        catch (IOException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]=e.getMessage();//获取数据报错
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}


	/**
	 * Requests upkeep plans in one status, paged by id and top and filtered by wherestr, from
	 * GetUpKeepPlan, and returns the status triple.
	 */
	public static String[] getUpKeepPlanList(int top,String wherestr,int id,int status,Context context) {
		String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
		SoapObject rpc=new SoapObject(SERVICE, "GetUpKeepPlan");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("id",id);
        rpc.addProperty("top",top);
        rpc.addProperty("wherestr",wherestr);
        rpc.addProperty("status",status);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"GetUpKeepPlan", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try 
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
						ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
					}
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0] = "00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        }
        catch (IOException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]=e.getMessage();//获取数据报错
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}

	/**
	 * Requests repair plans by page number and page size rather than by id, with status and
	 * wherestr passed as further filters, and returns the status triple.
	 */
	public static String[] getRepairPlanList(int rows,int pages,int status,String wherestr,Context context) {
		String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
		SoapObject rpc=new SoapObject(SERVICE, "GetRepairPlan");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("rows",rows);
        rpc.addProperty("pages",pages);
        rpc.addProperty("wherestr",wherestr);
        rpc.addProperty("status",status);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        //设置请求包头。
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"GetRepairPlan", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try 
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
						ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0] = "00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        }
        catch (IOException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]=e.getMessage();//获取数据报错
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}

	/**
	 * Requests history repairs starting at start, with a status filter, and returns the status
	 * triple. The Java parameter count is sent under the name limit.
	 */
	public static String[] getMyHistoryRepair(int start,int count,int status,Context context) {
		String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
		SoapObject rpc=new SoapObject(SERVICE, "getMyHistoryRepair");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("start",start);
        rpc.addProperty("limit",count);
        rpc.addProperty("status",status);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"getMyHistoryRepair", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try 
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
						ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0] = "00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        }
        catch (IOException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]=e.getMessage();//获取数据报错
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}

	/**
	 * Fetches the details of one upkeep plan by id from GetUpKeepDetails and returns the status
	 * triple.
	 */
	public static String[] getUpKeepPlanDetails(int id,Context context) {
		String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
		SoapObject rpc=new SoapObject(SERVICE, "GetUpKeepDetails");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("id",id);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"GetUpKeepDetails", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try 
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
						ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0] = "00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        }
        catch (IOException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]=e.getMessage();//获取数据报错
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}

	/**
	 * Fetches the details of one fault record by eqbugId and returns the status triple, with fixed
	 * messages for an empty reply and an XML failure.
	 */
	public static String[] Gt_MyEqBug_Details(int eqbugId,Context context) {
		String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
		SoapObject rpc=new SoapObject(SERVICE, "Gt_MyEqBug_Details");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("eqbugId",eqbugId);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"Gt_MyEqBug_Details", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try 
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
						ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0] = "00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        }
        catch (IOException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]=e.getMessage();//获取数据报错
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}
	
	/**
	 * Assigns repair staff to fault records. EqBugIDs, names and userIds are each passed as one
	 * string, so several entries must be joined by the caller in whatever form the server parses.
	 */
	public static String[] AddAppointRepairMan(String EqBugIDs,String names,String userIds,Context context) {
		String[] ret=new String[3];
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "AppointRepairMan");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        
        rpc.addProperty("EqBugIDs",EqBugIDs);
        rpc.addProperty("names",names);
        rpc.addProperty("userIds", userIds);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        //设置请求包头。
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"AppointRepairMan", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try 
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
						ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
				ret[0] = "00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        }
        catch (IOException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]=e.getMessage();//获取数据报错
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}
	
	/**
	 * Fetches the pictures of one part and returns the status triple; the Java id is sent under
	 * the name hpid.
	 */
	public static String[] getPartsPic(int id,Context context) {
		String[] ret=new String[3];
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, "getPartsPic");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        
        rpc.addProperty("hpid",id);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        //设置请求包头。
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"getPartsPic", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try 
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
						ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0] = AStatus;//状态值
						ret[2] = AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0] = "00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        }
        catch (IOException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]=e.getMessage();//获取数据报错
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}
	
	
	/**
	 * Deletes one picture of part hpid, identified by the file name sent under the property name
	 * name.
	 */
	public static String[] delPartsPic(int hpid,String filename,Context context) {
		String[] ret=new String[3];
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
		SoapObject rpc=new SoapObject(SERVICE, "delPartsPic");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("hpid",hpid);
        rpc.addProperty("name",filename);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        //设置请求包头。
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"delPartsPic", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try 
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
						ret[1]=jsonObject.getString("Data");
						ret[0]=AStatus;//状态值
						ret[2]=AMsg;
                    }
                    else
                    {
						ret[0] = AStatus;//状态值
						ret[2] = AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0] = "00";
				ret[2]="获取数据异常1";//获取数据异常
			}
        }
        catch (IOException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]=e.getMessage();//获取数据报错
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            ret[0] = "01";
			ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}
	
	/**
	 * Reports a new fault by packing parallel value and name arrays into one JSON object and
	 * sending its text to AddEqBug_new. It is the only call that uses SOAP 1.2 and a 20000 ms
	 * timeout. A network failure sets ret[0] to "00", the same code as an empty reply, while an
	 * XML failure gives "01".
	 */
	public static String[] AddEqBug(String[] value,String[] names,Context context)
    {
		String[] ret=new String[3];
        JSONObject o = new JSONObject();
        JSONArray jay = new JSONArray();
        JSONArray jan = new JSONArray();
        // Values and names are kept as two arrays, so entry i of one belongs with entry i of the
        // other. For example, values {"a","b"} and names {"x","y"} produce a "values" array
        // ["a","b"] and a "name" array ["x","y"].
        for (int i = 0; i < value.length; i++)
        {
            jay.put(value[i]);
        }
        for (int j = 0; j < names.length; j++)
        {
            jan.put(names[j]);
        }
        try
        {
            // A JSONException here is only printed, and the request still goes out with whatever
            // the object holds.
            o.put("values", jay);
            o.put("name", jan);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        String wherestr=o.toString();//得到最终的拼接整句
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
        SoapObject rpc=new SoapObject(SERVICE, "AddEqBug_new");
        // VER12 sends a SOAP 1.2 envelope, so the server has to accept SOAP 1.2 for this
        // operation.
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
        rpc.addProperty("jsonstring",wherestr);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),20000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"AddEqBug_new", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                    else
                    {
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0] = "00";
                ret[2]="获取数据异常1";//获取数据异常
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            // Because "00" here also covers a network failure, only ret[2] separates it from an
            // empty reply: exception text in one case, the fixed message in the other.
            ret[0] = "00";
			ret[2]=e.getMessage();//获取数据报错
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            ret[0] = "01";
            ret[2]="获取数据异常3";//获取数据异常
        }
		return ret;
	}
	
	//Gt_RepairList
		public static List<Map<String, Object>> Gt_RepairList(int top,String wherestr,String id,boolean isMyself,String[] nodes,Context context)
		{
			// Fetches repair list rows and flattens them into maps keyed by nodes, reformatting
			// the timestamp fields for display. The reply is unwrapped two levels: its second
			// child, then that child's first child, whose children are the rows. It returns null
			// if either level is missing, if the call fails, or on any other exception, since this
			// method catches Exception rather than the two checked types.
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			/*
			 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
			 */
			SoapObject rpc=new SoapObject(SERVICE, "Gt_RepairList");
	        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
			rpc.addProperty("id", id);
			rpc.addProperty("top", top);
			rpc.addProperty("wherestr", wherestr);
			// The flag is sent as ismyself in lower case, the same property name
			// GtMinId_RepairList uses.
			rpc.addProperty("ismyself", isMyself);
			ssenvelope.bodyOut=rpc;
			ssenvelope.dotNet=true;
			HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context), 10000);
			//如果要调试HttpPost，要添加上这一句
			trans.debug=true;
			ssenvelope.headerOut=getSoapHeader(context);
			try 
			{
				trans.call(SERVICE+"Gt_RepairList", ssenvelope);
				SoapObject result=(SoapObject) ssenvelope.getResponse();
				// getPropertyCount() > 1 guarantees that index 1 exists; a reply with only one
				// child yields null.
				if (result!=null&&result.getPropertyCount()>1)
				{
					result = (SoapObject) result.getProperty(1);
					// The inner check needs at least one child so that index 0 exists. An empty
					// second child also yields null rather than an empty list.
					if (result!=null&&result.getPropertyCount()>0)
					{
						result = (SoapObject) result.getProperty(0);
					for (int i = 0; i< result.getPropertyCount(); i++)
					{
						SoapObject object = (SoapObject) result.getProperty(i);
						HashMap<String, Object> map=new HashMap<String, Object>();
						for (int j = 0; j <nodes.length; j++)
						{
							try 
							{
								// Only FindTime, LogTime and ConfirmTime get the timestamp
								// treatment; every other field is copied as text.
								if (nodes[j].equals("FindTime")||nodes[j].equals("LogTime")||nodes[j].equals("ConfirmTime")) 
								{
									String otest = object.getProperty(nodes[j]).toString();
									if (otest.equals("anyType{}")) 
									{
										map.put(nodes[j],"");
									}
									else
									{
										// length > 18 means at least 19 characters, so
										// substring(0, 19) cannot run past the end. A 23-character
										// value with fractional seconds loses its last 4
										// characters.
										if (otest.length()>18) 
										{
											otest = otest.substring(0, 19);
										}
										// replace turns every T into a space, so a value written
										// as date, T, time becomes a 19-character string with a
										// space separator.
										String ts = otest.replace("T", " ");
										map.put(nodes[j], ts);
									}
								}
								else
								{
									if (object.getProperty(nodes[j]).toString().equals("anyType{}")) 
									{
										map.put(nodes[j],"");
									}
									else
									{
										map.put(nodes[j],object.getProperty(nodes[j]).toString());
									}
								}
							} catch (Exception e) 
							{
								map.put(nodes[j],"");
							}
						}
						list.add(map);
					}
					}
					else
					{
						list=null;
					}
				} else
				{
					list=null;
				}
			} catch (Exception e)
			{
				// Catching Exception also absorbs a ClassCastException from the casts above, and
				// turns it into a null result.
				e.printStackTrace();
				list=null;
			}
			return list;
		}
		
		//GtEqPJ_top
		public static List<Map<String, Object>> GtEqPJ_top(int top,String wherestr,String id,String eqid,String[] nodes,Context context)
		{
			// Fetches up to top parts records for equipment eqid and maps each child by nodes. The
			// CurrKc field is treated as numeric: a null, empty or empty-element value becomes
			// "0", and any other value goes through DecimalsHelper.Transfloat. All other fields
			// follow the empty-string rule.
			List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();    
			/*
			 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
			 */
			SoapObject rpc=new SoapObject(SERVICE, "GtEqPJ_top");
	        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
			rpc.addProperty("top", top);
			rpc.addProperty("wherestr", wherestr);
			rpc.addProperty("id", id);
			rpc.addProperty("eqid", eqid);
			ssenvelope.bodyOut=rpc;
			ssenvelope.dotNet=true;
			HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
			//如果要调试HttpPost，要添加上这一句
			trans.debug=true;
			ssenvelope.headerOut=getSoapHeader(context);
			try 
			{
				trans.call(SERVICE+"GtEqPJ_top", ssenvelope);
				SoapObject result=(SoapObject) ssenvelope.getResponse();
				if (result!=null)
				{
					for (int i = 0; i <result.getPropertyCount(); i++)
					{
						SoapObject object=(SoapObject) result.getProperty(i);
						HashMap<String, Object> map=new HashMap<String, Object>();
						for (int j = 0; j <nodes.length; j++)
						{
							try 
							{
								
								if (nodes[j].equals("CurrKc")) 
								{
									// getProperty is called up to four times with the same name in
									// this chain, and each call returns the same value.
									if (object.getProperty(nodes[j])==null) 
									{
										map.put(nodes[j],"0");
									}
									else if (object.getProperty(nodes[j]).toString().equals("anyType{}")) 
									{
										map.put(nodes[j],"0");
									}
									else if (object.getProperty(nodes[j]).toString().equals("")) 
									{
										map.put(nodes[j],"0");
									}
									else
									{
										// Transfloat receives the raw text. If anything in this
										// branch throws, the outer catch stores an empty string,
										// not "0", so a failed CurrKc reads differently from an
										// empty one.
										map.put(nodes[j],DecimalsHelper.Transfloat(object.getProperty(nodes[j]).toString()));
									}
									
								} 
								else
								{
									if (object.getProperty(nodes[j]).toString().equals("anyType{}")) 
									{
										map.put(nodes[j],"");
									}
									else
									{
										map.put(nodes[j],object.getProperty(nodes[j]).toString());
									}
								}
							} catch (Exception e) 
							{
								map.put(nodes[j],"");
							}
						}
						list.add(map);
					}
				} else
				{
					list=null;
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				list=null;
			} catch (XmlPullParserException e)
			{
				e.printStackTrace();
				list=null;
			}
			return list;
		}
		
		//GtPJ_top
		public static List<Map<String, Object>> GtPJ_top(int top,String wherestr,String id,String[] nodes,Context context)
		{
			// Same row mapping as GtEqPJ_top, including the CurrKc rule, for the GtPJ_top
			// operation, which takes no equipment id.
			List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();    
			/*
			 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
			 */
			SoapObject rpc=new SoapObject(SERVICE, "GtPJ_top");
	        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
			rpc.addProperty("top", top);
			rpc.addProperty("wherestr", wherestr);
			rpc.addProperty("id", id);
			ssenvelope.bodyOut=rpc;
			ssenvelope.dotNet=true;
			HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
			//如果要调试HttpPost，要添加上这一句
			trans.debug=true;
			ssenvelope.headerOut=getSoapHeader(context);
			try 
			{
				trans.call(SERVICE+"GtPJ_top", ssenvelope);
				SoapObject result=(SoapObject) ssenvelope.getResponse();
				if (result!=null)
				{
					for (int i = 0; i <result.getPropertyCount(); i++)
					{
						SoapObject object=(SoapObject) result.getProperty(i);
						HashMap<String, Object> map=new HashMap<String, Object>();
						for (int j = 0; j <nodes.length; j++)
						{
							try 
							{
								if (nodes[j].equals("CurrKc")) 
								{
									if (object.getProperty(nodes[j])==null) 
									{
										map.put(nodes[j],"0");
									}
									else if (object.getProperty(nodes[j]).toString().equals("anyType{}")) 
									{
										map.put(nodes[j],"0");
									}
									else if (object.getProperty(nodes[j]).toString().equals("")) 
									{
										map.put(nodes[j],"0");
									}
									else
									{
										map.put(nodes[j],DecimalsHelper.Transfloat(object.getProperty(nodes[j]).toString()));
									}
								} 
								else
								{
									if (object.getProperty(nodes[j]).toString().equals("anyType{}")) 
									{
										map.put(nodes[j],"");
									}
									else
									{
										map.put(nodes[j],object.getProperty(nodes[j]).toString());
									}
								}
							} catch (Exception e) 
							{
								map.put(nodes[j],"");
							}
						}
						list.add(map);
					}
				} else
				{
					list=null;
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				list=null;
			} catch (XmlPullParserException e)
			{
				e.printStackTrace();
				list=null;
			}
			return list;
		}
		
		//GtMaxId_EqPJ
		public static int GtMaxId_EqPJ(String id,String wherestr,Context context)
		{
			/*
			 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
			 */
			SoapObject rpc=new SoapObject(SERVICE, "GtMaxId_EqPJ");
	        // Fixed-name version of GtMaxId for GtMaxId_EqPJ. It sends wherestr and an id string
	        // and parses the reply as an int, with -3 on an empty reply or a caught failure.
	        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
			rpc.addProperty("wherestr", wherestr);
			rpc.addProperty("id", id);
			ssenvelope.bodyOut=rpc;
			ssenvelope.dotNet=true;
			HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
			//如果要调试HttpPost，要添加上这一句
			trans.debug=true;
			ssenvelope.headerOut=getSoapHeader(context);
			try 
			{
				trans.call(SERVICE+"GtMaxId_EqPJ", ssenvelope);
				Object object=ssenvelope.getResponse();
				if (object!=null)
				{
					return Integer.parseInt(object.toString());
				}
				else 
				{
					return -3;//获取数据异常
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				return -3;//获取数据报错
			} catch (XmlPullParserException e)
			{
				e.printStackTrace();
				return -3;//获取数据异常
			}
		}
		
		//GtMaxId_PJ
		public static int GtMaxId_PJ(String wherestr,Context context)
		{
			/*
			 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
			 */
			SoapObject rpc=new SoapObject(SERVICE, "GtMaxId_PJ");
	        // Fixed-name version of GtMaxId for GtMaxId_PJ, with the same single wherestr
	        // parameter and the same -3 sentinel.
	        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
			rpc.addProperty("wherestr", wherestr);
			ssenvelope.bodyOut=rpc;
			ssenvelope.dotNet=true;
			HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
			//如果要调试HttpPost，要添加上这一句
			trans.debug=true;
			ssenvelope.headerOut=getSoapHeader(context);
			try 
			{
				trans.call(SERVICE+"GtMaxId_PJ", ssenvelope);
				Object object=ssenvelope.getResponse();
				if (object!=null)
				{
					return Integer.parseInt(object.toString());
				}
				else 
				{
					return -3;//获取数据异常
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				return -3;//获取数据报错
			} catch (XmlPullParserException e)
			{
				e.printStackTrace();
				return -3;//获取数据异常
			}
		}
		
		//AddEq
		public static int AddEq(String[] value,String[] names,String eqbh,String function,Context context)
		{
			// Packs the parallel value and name arrays into a JSON object and sends its text as
			// jsonstring, together with the equipment number eqbh, to the operation named by
			// function. The reply is parsed as an int. -2, not -3 as in the lookup calls, marks an
			// empty reply or a caught failure.
			JSONObject o = new JSONObject();
			JSONArray jay = new JSONArray();
			JSONArray jan = new JSONArray();
			for (int i = 0; i < value.length; i++) 
			{ 
				jay.put(value[i]); 
			}
			for (int j = 0; j <names.length; j++)
			{
				jan.put(names[j] );
			}
			try 
			{ 
				o.put("values", jay); 
				o.put("name", jan); 
			} catch (JSONException e) 
			{
				e.printStackTrace(); 
			}
			// Both keys are always present, as empty arrays when the inputs are empty.
			String wherestr=o.toString();
			/*
			 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
			 */
			SoapObject rpc=new SoapObject(SERVICE, function);
	        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
			rpc.addProperty("jsonstring", wherestr);
			rpc.addProperty("eqbh", eqbh);
			ssenvelope.bodyOut=rpc;
			ssenvelope.dotNet=true;
			HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
			//如果要调试HttpPost，要添加上这一句
			trans.debug=true;
			ssenvelope.headerOut=getSoapHeader(context);
			try 
			{
				trans.call(SERVICE+function, ssenvelope);
				Object object=ssenvelope.getResponse();
				if (object!=null)
				{
					// A non-integer reply throws NumberFormatException out of this method, since
					// only the two checked exceptions are caught.
					return Integer.parseInt(object.toString());
				}
				else 
				{
					return -2;//获取数据异常
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				return -2;//获取数据报错
			} catch (XmlPullParserException e)
			{
				e.printStackTrace();
				return -2;//获取数据异常
			}
		}
		
		//Add
		public static int Add(String[] value,String[] names,String function,Context context)
		{
			// Same packing and int parsing as AddEq, without the eqbh property, for any operation
			// named by function, with -2 as the failure sentinel.
			JSONObject o = new JSONObject();
			JSONArray jay = new JSONArray();
			JSONArray jan = new JSONArray();
			for (int i = 0; i < value.length; i++) 
			{ 
				jay.put(value[i]); 
			}
			for (int j = 0; j <names.length; j++)
			{
				jan.put(names[j] );
			}
			try 
			{ 
				o.put("values", jay); 
				o.put("name", jan); 
			} catch (JSONException e) 
			{
				e.printStackTrace(); 
			}
			String wherestr=o.toString();
			/*
			 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
			 */
			SoapObject rpc=new SoapObject(SERVICE, function);
	        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
			rpc.addProperty("jsonstring", wherestr);
			ssenvelope.bodyOut=rpc;
			ssenvelope.dotNet=true;
			HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),10000);
			//如果要调试HttpPost，要添加上这一句
			trans.debug=true;
			ssenvelope.headerOut=getSoapHeader(context);
			try 
			{
				trans.call(SERVICE+function, ssenvelope);
				Object object=ssenvelope.getResponse();
				if (object!=null)
				{
					return Integer.parseInt(object.toString());
				}
				else 
				{
					return -2;//获取数据异常
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				return -2;//获取数据报错
			} catch (XmlPullParserException e)
			{
				e.printStackTrace();
				return -2;//获取数据异常
			}
		}
		
		//AddImage
		public static int AddImage(String basestring,String name,int eqid,int eqbugid,Context context)
		{
			/*
			 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
			 */
			SoapObject rpc=new SoapObject(SERVICE, "AddImage");
	        // Uploads an image sent as text under base64string, with its file name, equipment id
	        // and fault id, and parses the reply as an int, with -3 on an empty reply or a caught
	        // failure.
	        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
			rpc.addProperty("base64string", basestring);
			rpc.addProperty("name", name);
			rpc.addProperty("eqid", eqid);
			rpc.addProperty("eqbugid", eqbugid);
			ssenvelope.bodyOut=rpc;
			ssenvelope.dotNet=true;
			// The 100000 ms timeout is ten times the usual value, leaving room for a large body,
			// since the whole encoded image travels in this one request.
			HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),100000);
			//如果要调试HttpPost，要添加上这一句
			trans.debug=true;
			ssenvelope.headerOut=getSoapHeader(context);
			try 
			{
				trans.call(SERVICE+"AddImage", ssenvelope);
				Object object=ssenvelope.getResponse();
				if (object!=null)
				{
					return Integer.parseInt(object.toString());
				}
				else 
				{
					return -3;//获取数据异常
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				return -3;//获取数据报错
			} catch (XmlPullParserException e)
			{
				e.printStackTrace();
				return -3;//获取数据异常
			}
		}

    //AddEqPic
    public static int AddEqPic(String basestring,String name,int eqid,Context context)
    {
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
        SoapObject rpc=new SoapObject(SERVICE, "AddEqPic");
        // Same upload as AddImage without the fault id, sent to AddEqPic, with the same timeout
        // and the same -3 sentinel.
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
        rpc.addProperty("base64string", basestring);
        rpc.addProperty("name", name);
        rpc.addProperty("eqid", eqid);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),100000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"AddEqPic", ssenvelope);
            Object object=ssenvelope.getResponse();
            if (object!=null)
            {
                return Integer.parseInt(object.toString());
            }
            else
            {
                return -3;//获取数据异常
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            return -3;//获取数据报错
        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
            return -3;//获取数据异常
        }
    }


    //AddInspectImg
    public static int AddInspectImg(String basestring,String name,String eqid,String createTime,
                                    String InspectRecordID,Context context)
    {
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
        SoapObject rpc=new SoapObject(SERVICE, "AddInspectPic");
        // Uploads an inspection picture with its name, equipment id, creation time and inspection
        // record id, all as strings. Its sentinels differ from the other uploads: -104 for an
        // empty reply and -103 for either failure.
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
        rpc.addProperty("base64string", basestring);
        rpc.addProperty("name", name);
        rpc.addProperty("eqid", eqid);
        // The Java names createTime and InspectRecordID go out as CreateTime and recordID.
        rpc.addProperty("CreateTime", createTime);
        rpc.addProperty("recordID", InspectRecordID);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),100000);
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"AddInspectPic", ssenvelope);
            Object object=ssenvelope.getResponse();
            if (object!=null)
            {
                return Integer.parseInt(object.toString());
            }
            else
            {
                return -104;//获取数据异常
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            return -103;//获取数据报错
        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
            return -103;//获取数据异常
        }
    }

    //*****************************日常点检记录部分**********************************
    public static int AddInspectRecord(String jsonRecord,Context context)
    {
        /*
         * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
         */
        SoapObject rpc=new SoapObject(SERVICE, "AddInspectRecord");
        // Sends one inspection record as JSON text and parses the reply as an int. -10 marks an
        // empty reply and -11 a network or XML failure, and it uses the 100000 ms timeout of the
        // uploads.
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
        rpc.addProperty("jsonstring", jsonRecord);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),100000);
        trans.debug=true;
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"AddInspectRecord", ssenvelope);
            Object object=ssenvelope.getResponse();
            if (object!=null)
            {
                return Integer.parseInt(object.toString());
            }
            else
            {
                return -10;//获取数据异常
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            return -11;//获取数据报错
        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
            return -11;//获取数据异常
        }
    }

    //*****************************日常点检记录部分结束**********************************

	public static String GetImage(String wherestr,String function,Context context)
	{
		/*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
		SoapObject rpc=new SoapObject(SERVICE, function);
        // Calls the operation named by function with an image path under imgpath and returns the
        // reply text unchanged. On an empty reply or a failure it returns the string "-3", which
        // the caller must test for before treating the text as image data.
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //设置需要的webservice的方法函数所需要传递的参数，“username”为所需要传递的参数名称，后面的XXX为传递的参数值
        rpc.addProperty("imgpath", wherestr);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
		HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),100000);
		//如果要调试HttpPost，要添加上这一句
		trans.debug=true;
		ssenvelope.headerOut=getSoapHeader(context);
		try 
		{
			trans.call(SERVICE+function, ssenvelope);
			Object object=ssenvelope.getResponse();
			if (object!=null)
			{
				return object.toString();
			}
			else 
			{
				return "-3";//获取数据异常
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			return "-3";//获取数据报错
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
			return "-3";//获取数据异常
		}
	}

    //AddPartsPic
    public static String[] AddPartsPic(String basestring,String name,int id,Context context) {
        // Uploads a part picture as text, with its name and part id, and returns the status
        // triple. Like AddEqBug, it reports a network failure as "00" and an XML failure as "01".
        String[] ret=new String[3];
        /*
		 * Soap对象，namespace为webservice的命名空间，methodName为webservice里所调用的函数
		 */
        SoapObject rpc=new SoapObject(SERVICE, "AddPartsPic");
        SoapSerializationEnvelope ssenvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        rpc.addProperty("base64string", basestring);
        rpc.addProperty("name", name);
        rpc.addProperty("id", id);
        ssenvelope.bodyOut=rpc;
        ssenvelope.dotNet=true;
        HttpTransportSE trans=new HttpTransportSE(MyAppShared.getURL(context),100000);
        //如果要调试HttpPost，要添加上这一句
        trans.debug=true;
        //设置请求包头。
        ssenvelope.headerOut=getSoapHeader(context);
        try
        {
            trans.call(SERVICE+"AddPartsPic", ssenvelope);
            SoapPrimitive result=(SoapPrimitive) ssenvelope.getResponse();

            if (result!=null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String AStatus=jsonObject.getString("Status");
                    String AMsg=jsonObject.getString("Message");
                    if(AStatus.equals("1")){
                        ret[1]=jsonObject.getString("Data");
                        ret[0]=AStatus;//状态值
                        ret[2]=AMsg;
                    }
                    else
                    {
                        ret[0] = AStatus;//状态值
                        ret[2] = AMsg;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                ret[0] = "00";
                ret[2]="获取数据异常1";//获取数据异常
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            ret[0] = "00";
            ret[2]=e.getMessage();//获取数据报错
        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
            ret[0] = "01";
            ret[2]="获取数据异常3";//获取数据异常
        }
        return ret;
    }

}
