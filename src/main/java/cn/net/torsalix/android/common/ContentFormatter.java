/*
 * Rewrites inline markers in message text into HTML buttons, or strips them when offline. Each
 * method compiles its pattern, copies the text through appendReplacement and appendTail, and
 * returns null or empty input unchanged. mothedName becomes the JavaScript function named in each
 * button's onclick, which receives the captured number or id as a quoted string.
 */
package cn.net.torsalix.android.common;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentFormatter {
	/**
	 * 将电话标记转换为拨号按钮
	 */
	public static String formatCallContent(String content,String mothedName){
		if(content != null&&content.length()>0){
			// Only 7 to 16 digits match: "@{tel:13800138000}" becomes a button calling
			// mothedName("13800138000"), while "@{tel:123456}" stays as plain text.
			Pattern p= Pattern.compile("\\@\\{tel\\:(\\d{7,16})\\}");
			Matcher m = p.matcher(content);
			StringBuffer sb=new StringBuffer();
			while(m.find()){
				String repStr = String.format("<button class='phone_bg' onclick='%s(%s);'>%s</button>", mothedName,"\""+m.group(1)+"\"",m.group(1));
				Log.d("repStr", repStr);
				m.appendReplacement(sb, repStr);
			}
			m.appendTail(sb);
			return sb.toString();
		}else{
			return content;
		}
	}
	/**
	 * 格式化导航的文本
	 */
	public static String formatNavContent(String content,String mothedName){
		if(content != null&&content.length()>0){
			// The reluctant ".+?" runs to the first "|digits}" that closes the marker, so the name
			// part may itself contain '|'.
			Pattern p= Pattern.compile("\\@\\{NAV\\:(.+?\\|\\d+)\\}");
			Matcher m = p.matcher(content);
			StringBuffer sb=new StringBuffer();
			while(m.find()){				
				String[] groupContent = m.group(1).split("\\|");			
				String group = m.group(1);
				// Splitting at the last '|' keeps any '|' in the name: "A|B|12" gives the name
				// "A|B" and the id "12".
				int sep = group.lastIndexOf('|');
				// The name is HTML-encoded so characters such as '<' or '&' in it cannot change
				// the button markup.
				String name = TextUtils.htmlEncode(group.substring(0, sep));
				String id = group.substring(sep + 1);
				String repStr = String.format("<button class='ditudh' onclick='%s(%s);'>导航至<font style='color:#0097f6;'>%s</font>的地图</button>", mothedName,"\""+id+"\"",name);
				// quoteReplacement is needed because the encoded name may contain '$' or '\',
				// which appendReplacement would otherwise read as group references or escapes.
				m.appendReplacement(sb, Matcher.quoteReplacement(repStr));
			}
			m.appendTail(sb);
			return sb.toString();
		}else{
			return content;
		}
	}
	/**
	 * 离线时去掉导航标记
	 */
	public static String offFormatNavContent(String content,String mothedName){
		if(content != null&&content.length()>0){
			Pattern p= Pattern.compile("\\@\\{NAV\\:(.+?\\|\\d+)\\}");
			Matcher m = p.matcher(content);
			StringBuffer sb=new StringBuffer();
			while(m.find()){				
				String[] groupContent = m.group(1).split("\\|");			
				// A format string of "" yields an empty string whatever the arguments are, so each
				// whole NAV marker is removed from the text.
				String repStr = String.format("", mothedName,"\""+groupContent[1]+"\"",groupContent[0]);
				m.appendReplacement(sb, repStr);
			}
			m.appendTail(sb);
			return sb.toString();
		}else{
			return content;
		}
	}
	/**
	 * 格式化地图的文本
	 */
	public static String formatMapContent(String content,String mothedName){
		// Matches the same name-and-id form as formatNavContent, but with the MAP tag and a "view
		// location" label.
		if(content != null&&content.length()>0){
			Pattern p= Pattern.compile("\\@\\{MAP\\:(.+?\\|\\d+)\\}");
			Matcher m = p.matcher(content);
			StringBuffer sb=new StringBuffer();
			while(m.find()){				
				String[] groupContent = m.group(1).split("\\|");			
				String group = m.group(1);
				int sep = group.lastIndexOf('|');
				String name = TextUtils.htmlEncode(group.substring(0, sep));
				String id = group.substring(sep + 1);
				String repStr = String.format("<button class='ditudh' onclick='%s(%s);'>查看<font style='color:#0097f6;'>%s</font>位置</button>", mothedName,"\""+id+"\"",name);
				m.appendReplacement(sb, Matcher.quoteReplacement(repStr));
			}
			m.appendTail(sb);
			return sb.toString();
		}else{
			return content;
		}
	}
	/**
	 * 离线时去掉地图标记
	 */
	public static String OffFormatMapContent(String content,String mothedName){
		if(content != null&&content.length()>0){
			Pattern p= Pattern.compile("\\@\\{MAP\\:(.+?\\|\\d+)\\}");
			Matcher m = p.matcher(content);
			StringBuffer sb=new StringBuffer();
			while(m.find()){				
				String[] groupContent = m.group(1).split("\\|");			
				// As in offFormatNavContent, the empty format removes each whole MAP marker.
				String repStr = String.format("", mothedName,"\""+groupContent[1]+"\"",groupContent[0]);
				m.appendReplacement(sb, repStr);
			}
			m.appendTail(sb);
			return sb.toString();
		}else{
			return content;
		}
	}
	/**
	 * 将电话标记转换为JSON转义后的拨号按钮
	 */
	public static String formatSpecCallContent(String content,String mothedName){
		if(content != null&&content.length()>0){
			Pattern p= Pattern.compile("\\@\\{tel\\:(\\d{7,16})\\}");
			Matcher m = p.matcher(content);
			StringBuffer sb=new StringBuffer();
			while(m.find()){
				// The markup already carries escaped quotes and an escaped closing tag before it
				// is serialised.
				String repStr = String.format("<button class='phone_bg' onclick='%s(%s);'>%s<\\/button>", mothedName,"\\\""+m.group(1)+"\\\"\\",m.group(1));
				Log.d("repStr", repStr);
				// toJSONString turns the markup into a JSON string literal, wrapped in double
				// quotes with its backslashes and quotes escaped, before appendReplacement
				// processes it.
				repStr = JSON.toJSONString(repStr);
				m.appendReplacement(sb, repStr);
			}
			m.appendTail(sb);
			String FData = sb.toString();
			Log.d("FData", FData);
			return FData;
		}else{
			return content;
		}
	}
}
