/*
 * Wraps the Umeng social share SDK for MyActivity, with calls meant in the order setActivity,
 * setShareContent, postShare. setActivity stores the activity that every platform handler is built
 * with, turns on analytics debug mode and online config, and registers the handlers.
 * setShareContent builds one content object per platform from the same four strings and hands each
 * to the controller. postShare then fixes which platforms the panel lists and opens it over the
 * activity. Every method configures or uses the single mController, which keeps registered
 * handlers and content between calls.
 */
package com.belrovex.study;

import android.graphics.BitmapFactory;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.RenrenSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UmengSdkPubs {
	MyActivity mActivity;
	boolean umengShareReturn;//友盟分享是否被 返回
	 private final UMSocialService mController = UMServiceFactory
   	      .getUMSocialService("com.umeng.share");
	 
	 
   	  /**
   	   * 当前点击的平台
   	   */
   	  private SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;
   	


	/**
	 * mActivity must be set before configPlatforms runs, because the Renren, QQ, QZone and WeChat
	 * handler constructors take it.
	 */
	public void setActivity(MyActivity activity) {
		this.mActivity = activity;
		
		//设置测试模式
		com.umeng.analytics.MobclickAgent.setDebugMode(true);	
		//关闭统计计时器第一方法
		com.umeng.analytics.MobclickAgent.openActivityDurationTrack(false);
		//应用的配置参数在线管理模块-Android 版的接入
		com.umeng.analytics.MobclickAgent.updateOnlineConfig(this.mActivity);
		
		//分享
		umengShareReturn = false;//默认是假的
		 /** 打开SDK调试日志 **/
	     com.umeng.socialize.utils.Log.LOG = true;
	      /**配置SSO**/
	     configPlatforms();
	}
	
	public void postShare(){
		// The panel lists exactly these platforms in this order, independent of which handlers
		// were registered.
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
	            SHARE_MEDIA.WEIXIN_CIRCLE,
	            SHARE_MEDIA.QQ,
	            SHARE_MEDIA.QZONE,
	            SHARE_MEDIA.SINA,
	            SHARE_MEDIA.TENCENT, 
	            SHARE_MEDIA.RENREN,
	            SHARE_MEDIA.SMS
	            );
		
	   mController.openShare(mActivity, false);
	}
	 /**
	  * Sina and Tencent Weibo handlers need no credentials here. Renren, QQ, QZone and WeChat
	  * handlers are built with app ids and keys.
	  */
	 private void configPlatforms() {
	      // 添加新浪SSO授权
	      mController.getConfig().setSsoHandler(new SinaSsoHandler());
	      // 添加腾讯微博SSO授权
	      mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
	      // 添加人人网SSO授权
	      RenrenSsoHandler renrenSsoHandler = new RenrenSsoHandler(mActivity, "YOUR_RENREN_APP_ID",
	              "YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET");
	      mController.getConfig().setSsoHandler(renrenSsoHandler);
	      addSMS();		
	      addQQQZonePlatform();
	      addWXPlatform();
	  }
	 
	 /**
	  * SMS is registered through addToSocialSDK rather than setSsoHandler, as are the QQ, QZone
	  * and WeChat handlers below.
	  */
	 private void addSMS() {
       // 添加短信
       SmsHandler smsHandler = new SmsHandler();
       smsHandler.addToSocialSDK();
   }
	 
	 private void addQQQZonePlatform() {
       // QQ and QZone are built from the same app id and key.
       String appId = "YOUR_QQ_APP_ID";
       String appKey = "YOUR_QQ_APP_KEY";
       // 添加QQ支持, 并且设置QQ分享内容的target url
       UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity, appId,
               appKey);
            // Default target URL for QQ shares; setShareContent later sets a per-share URL on the
            // QQ content object.
            qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
       qqSsoHandler.addToSocialSDK();
       // 添加QZone平台
       QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity, appId,
               appKey);
       qZoneSsoHandler.addToSocialSDK();
   }
	 
	 
	 private void addWXPlatform() {
       String appId = "YOUR_WEIXIN_APP_ID";
       String appSecret = "YOUR_WEIXIN_APP_SECRET";
       // 添加微信平台
       UMWXHandler wxHandler = new UMWXHandler(mActivity, appId, appSecret);
       // Two handlers with the same credentials are registered: this one for direct sharing, and
       // the second, with setToCircle(true), for the friends circle.
       wxHandler.addToSocialSDK();
       // 支持微信朋友圈
       UMWXHandler wxCircleHandler = new UMWXHandler(mActivity, appId, appSecret);
       wxCircleHandler.setToCircle(true);
       wxCircleHandler.addToSocialSDK();
   }
	 
	 
	 /**
	  * Each platform's content is built from the same inputs: sBiaoTi goes to every title,
	  * sNeiRong to every text, sLianJie to every target link, and sTuPianLianJie to the network
	  * image and thumbnail. Sina, Tencent Weibo, QZone and Renren handlers are registered again
	  * before the content is set.
	  */
	 public void setShareContent(String sBiaoTi,String sNeiRong,String sLianJie,String sTuPianLianJie){
		// 添加新浪SSO授权
	      mController.getConfig().setSsoHandler(new SinaSsoHandler());
	      // 添加腾讯微博SSO授权
	      mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		
		 // 添加QQ空间SSO授权
	      QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity, "YOUR_QZONE_APP_ID",
	              "YOUR_QZONE_APP_KEY");
	      // The controller-level text is set next, in addition to each platform's own content
	      // object below.
	      qZoneSsoHandler.addToSocialSDK();
	      
	      // 设置分享的内容
	      mController.setShareContent(sNeiRong);
	      // 添加人人网SSO授权
	      RenrenSsoHandler renrenSsoHandler = new RenrenSsoHandler(mActivity, "YOUR_RENREN_APP_ID",
	              "YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET");
	      mController.getConfig().setSsoHandler(renrenSsoHandler);
	
	      UMImage localImage=new UMImage(mActivity,R.drawable.device);
	      // This URL image is shared by the WeChat, circle and QZone content.
	      UMImage urlImage = new UMImage(mActivity, sTuPianLianJie);//网络图片
	      // 设置微信好友分享内容
	      WeiXinShareContent weixinContent = new WeiXinShareContent();
	      //设置分享文字
	       weixinContent.setShareContent(sNeiRong);
	      //设置title
	      weixinContent.setTitle(sBiaoTi);
	      //设置分享内容跳转URL
	      weixinContent.setTargetUrl(sLianJie);
	      //设置分享图片
	       weixinContent.setShareMedia(urlImage);
	      // 设置分享内容
	      mController.setShareMedia(weixinContent);
	      // 设置朋友圈分享的内容
	      CircleShareContent circleMedia = new CircleShareContent();
	      // The circle content is a copy of the WeChat content, with the same text, title, image
	      // and link.
	      circleMedia.setShareContent(sNeiRong);
	      circleMedia.setTitle(sBiaoTi);
	      circleMedia.setShareMedia(urlImage);
	      circleMedia.setTargetUrl(sLianJie);
	      mController.setShareMedia(circleMedia);
	      
	   // 设置人人分享内容
	      RenrenShareContent renrenShareContent = new RenrenShareContent();
	      renrenShareContent.setShareContent(sNeiRong);
	      // Renren and QQ share a bitmap decoded from R.drawable.device rather than the URL image,
	      // titled with sBiaoTi and given sTuPianLianJie as its thumbnail.
	      UMImage image = new UMImage(mActivity,
	              BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.device));
	      image.setTitle(sBiaoTi);
	      image.setThumb(sTuPianLianJie);
	      renrenShareContent.setShareImage(image );
	      // Renren takes the link through setAppWebSite instead of setTargetUrl.
	      renrenShareContent.setAppWebSite(sLianJie);
	      mController.setShareMedia(renrenShareContent);
	      
	      // 设置QQ空间分享内容
	   UMImage qzoneImage = new UMImage(mActivity, sTuPianLianJie);
	      qzoneImage
	              .setTargetUrl(sTuPianLianJie);
	      QZoneShareContent qzone = new QZoneShareContent();
	      qzone.setShareContent(sNeiRong);
	      qzone.setTargetUrl(sLianJie);
	      qzone.setTitle(sBiaoTi);
	      qzone.setShareMedia(urlImage);
	      // QZone uses urlImage for its media.
	      mController.setShareMedia(qzone);
	 
	      // 设置QQ分享内容
	      QQShareContent qqShareContent = new QQShareContent();
	      qqShareContent.setShareContent(sNeiRong);
	      qqShareContent.setTitle(sBiaoTi);
	      qqShareContent.setShareMedia(image);
	      qqShareContent.setTargetUrl(sLianJie);
	      mController.setShareMedia(qqShareContent);
	      
	      // 设置腾讯微博分享内容
	      TencentWbShareContent tencent = new TencentWbShareContent();
	      // Tencent Weibo and SMS carry text only, with no image or link.
	      tencent.setShareContent(sNeiRong);
	      mController.setShareMedia(tencent);
	      // 设置短信分享内容
	      SmsShareContent sms = new SmsShareContent();
	      sms.setShareContent(sNeiRong);
	      mController.setShareMedia(sms);
	      
	      // 设置新浪微博的分享内容， 添加图片分享内容
	      SinaShareContent sinaContent = new SinaShareContent();
	      sinaContent.setShareContent(sNeiRong);
	      // Sina gets the text plus the app's actionbar_back_indicator drawable, not the URL
	      // image, and no target link.
	      sinaContent.setShareImage(new UMImage(mActivity, R.drawable.actionbar_back_indicator));
	      mController.setShareMedia(sinaContent);
	 }

}
