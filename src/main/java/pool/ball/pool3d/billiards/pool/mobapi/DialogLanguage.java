/*
 * Plain holder of four dialog strings, title, desc, lbtn and rbtn, set through its constructor.
 */
package pool.ball.pool3d.billiards.pool.mobapi;

class DialogLanguage {

    String desc;
    String title;
    String lbtn;
    String rbtn;

    public DialogLanguage(String title,String desc,String lbtn,String rbtn){
        this.title = title;
        this.desc = desc;
        this.lbtn = lbtn;
        this.rbtn = rbtn;
    }
}
