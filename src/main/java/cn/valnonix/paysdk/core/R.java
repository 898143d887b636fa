package cn.valnonix.paysdk.core;

public final class R {
    private R(){}

    public final static class string{
    	private string(){};
        public final static int app_name=0x7f040000;
        public final static int com_game_channel=0x7f040008;
        public final static int com_game_name=0x7f040009;
        public final static int com_game_pvc=0x7f04000a;
        public final static int com_game_token=0x7f04000b;
        public final static int com_game_version=0x7f04000c;
        public final static int com_pakage_num=0x7f04000d;
        public final static int domain_host=0x7f04000e;
        public final static int pgame_sdk_error_default=0x7f04000f;
        public final static int qy_game_id=0x7f040010;
        public final static int h5_url=0x7f040011;
    }
    public final static class layout{
    	private layout(){};
        public final static int activity_main_panda=0x7f020003;
    }

    public final static class id{
    	private id(){};
        public final static int exitBtn=0x7f010004;
        public final static int gameBtn=0x7f010005;
        public final static int infoBtn=0x7f010006;
        public final static int loginBtn=0x7f010007;
        public final static int logoutBtn=0x7f010008;
        public final static int payBtn=0x7f010009;
        public final static int submitGameRoleData=0x7f01000a;
    }
    public final static class drawable{
    	private drawable(){};
    	public final static int ic_launcher=0x7f060000;
    }
    public final static class dimen{
    	private dimen(){};
		public final static int activity_horizontal_margin = 0x7f050000;
    }

    public final static class style{
        private style(){};
        public final static int AppBaseTheme = 0x7f070000;
        public final static int AppTheme = 0x7f070001;
    }

}
