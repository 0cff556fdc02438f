/*
 * Holds a profile record as strings: id, name, head image, image URL, info, work, fan count and
 * isguanzhu. The constructor sets every field to an empty string, so each getter returns "" rather
 * than null until a setter stores something else, and a setter can still store null.
 */
package com.selbemex.bean;

public class teacherInfo {

	private String _id;
	private String _name;
	private String _headImage;
	private String _info;
	private String _work;
	private String _fanCount;
	private String _imageUrl;
	private String isguanzhu;

	public  teacherInfo()
	{
		_id = "";
		_name = "";
		_imageUrl = "";
		_info = "";
		_work = "";
		_fanCount = "";
		_headImage = "";
		isguanzhu = "";
	}
	public String getIsguanzhu() {
		return isguanzhu;
	}
	public void setIsguanzhu(String isguanzhu) {
		this.isguanzhu = isguanzhu;
	}
	public void setid(String id)
	{
		_id = id ;
	}
	public String getid()
	{
		return _id;
	}
	
	public void setname(String name)
	{
		_name = name ;
	}
	public String getname()
	{
		return _name;
	}
	public void setHeadImage(String _url)
	{
		_headImage = _url ;
	}
	public String getHeadImage()
	{
		return _headImage;
	}
	public void setimageUrl(String imageUrl)
	{
		_imageUrl = imageUrl ;
	}
	public String getimageUrl()
	{
		return _imageUrl;
	}
	public void setinfo(String info)
	{
		_info = info ;
	}
	public String getinfo()
	{
		return _info;
	}	
	public void setwork(String work)
	{
		_work = work ;
	}
	public String getwork()
	{
		return _work;
	}	
	/**
	 * The setter name differs from its getter getFanCount; both use _fanCount.
	 */
	public void setFans(String fanCount)
	{
		_fanCount = fanCount ;
	}
	public String getFanCount()
	{
		return _fanCount;
	}	


}
