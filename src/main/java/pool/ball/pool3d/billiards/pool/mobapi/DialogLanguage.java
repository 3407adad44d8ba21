package pool.ball.pool3d.billiards.pool.mobapi;

class DialogLanguage {

    String desc;
    String title;
    String lbtn;
    String rbtn;

    public DialogLanguage(String title,String desc,String lbtn,String rbtn){
        // The empty defaults are overwritten at once, so null arguments leave the fields null.
        this.title = "";
        this.desc = "";
        this.lbtn = "";
        this.rbtn = "";
        this.title = title;
        this.desc = desc;
        this.lbtn = lbtn;
        this.rbtn = rbtn;
    }
}
