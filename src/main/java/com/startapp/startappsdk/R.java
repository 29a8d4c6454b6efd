package com.startapp.startappsdk;

public final class R
{
	
	public static final class integer
	{
		
		public static int com_startapp_sdk_aar=0x7f0b0005;
		
		
		private  integer()
		{
			super();
		}
	}
	
	public static final class layout
	{
		
		public static int com_startapp_sdk_webview=0x7f0d00f7;
		
		
		
		private  layout()
		{
			super();
		}
	}
	
	
	
	private  R()
	{
		super();
	}
}
