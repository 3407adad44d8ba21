/*
 * Shows a localized two-button rating prompt through an AlertDialog and reports the outcome to a
 * caller-supplied listener. Both public entry points funnel into showDialog. For the quit variant,
 * showDialog first asks BrateLio.isTimeToShowRate and, when that says no, reports onDialogHide
 * without showing anything. Texts come from a static map keyed by language code. Simplified
 * Chinese is chosen when the locale is zh with country CN, and English is used for any unmapped
 * language. The negative button reports onDialogClose, and the positive button calls
 * BrateLio.clickRate before reporting onDialogClick.
 */
package pool.ball.pool3d.billiards.pool.mobapi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bratelio.sdk.BrateLio;

import java.util.HashMap;
import java.util.Map;

public class RateDialog
{
    /**
     * Callbacks come from a button click or the skip path, so at most one fires per showDialog
     * call. If the dialog is cancelled another way, such as the back key or an outside touch, none
     * fires.
     */
    public interface RateDialogListener
    {
        void onDialogClose();

        void onDialogHide();

        void onDialogClick();
    }

    /**
     * Keys match what getLanguage returns, except "zhcn", which showDialog substitutes itself.
     * "zh" therefore covers every Chinese locale whose country is not CN, and "uk" holds the same
     * texts as "ru". Built once through an anonymous HashMap subclass with an instance
     * initializer.
     */
    static private Map<String, DialogLanguage> mapLanDesc = new HashMap<String, DialogLanguage>()
    {
        {
            put("en", new DialogLanguage(
                    "Rate Us",
                    "If you like this APP, please give us 5 stars in the market, thank you for your support！",
                    "Later", "OK"
            ));

            put("zhcn", new DialogLanguage(
                    "给我们评分",
                    "如果您喜欢这个应用，请在市场上给我们评5颗星，感谢您对我们的支持！",
                    "下次吧",
                    "好的"
            ));

            put("zh", new DialogLanguage(
                    "給我們評分",
                    "如果您喜歡這個應用，請在市場上給我們評5顆星，感謝您對我們的支持！",
                    "下次吧",
                    "好的"
            ));

            put("ru", new DialogLanguage(
                    "оцените нас",
                    "если вам нравится это приложение, дайте нам 5 звезд на рынке пожалуйста, спасибо за вашу поддержку！",
                    "отмена",
                    "ок"
            ));

            put("uk", new DialogLanguage(
                    "оцените нас",
                    "если вам нравится это приложение, дайте нам 5 звезд на рынке пожалуйста, спасибо за вашу поддержку！",
                    "отмена",
                    "ок"
            ));

            put("tr", new DialogLanguage(
                    "Oyla",
                    "Bu uygulamayı beğendiyseniz, uygulama sayfasından 5 yıldız veriniz lütfen, desteğiniz için teşekkürler!",
                    "Hayır",
                    "Şimdi oyla"
            ));

            put("fr", new DialogLanguage(
                    "Évaluer cette application",
                    "Évaluez cette application: aimez notre appli? Merci de nous soutenir avec vos vote (5 étoiles svp).",
                    "Non, merci",
                    "évaluer"
            ));
            put("ja", new DialogLanguage(
                    "評価してください",
                    "このアプリがお好きな方々は、五つ星の評価をお付けて下さい。誠にありがとうございます。",
                    "評価しない",
                    "評価する"
            ));
            put("es", new DialogLanguage(
                    "Evalúanos",
                    "Si te gusta esta aplicación, por favor dános 5 estrellas en el mercado, gracias por su aporte!",
                    "No, Gracias",
                    "Evaluar"
            ));
            put("de", new DialogLanguage(
                    "Stimmen Sie für uns ab",
                    "Wenn Ihnen diese App gefällt, geben Sie uns 5 Sterne in unserem Markt. Danke für Ihre Unterstützung!",
                    "Später",
                    "Jetzt"
            ));
            put("ko", new DialogLanguage(
                    "우리에게 별점",
                    "만약 이 응용을 좋아하면 우리에게 5성 평가주세요. 당신의 성원에 감사합니다！",
                    "다음에",
                    "그래"
            ));
            put("th", new DialogLanguage(
                    "โปรดช่วยประเมินผลให้เราด้วย",
                    "ถ้าคุณชอบ แอพพลิเค นี้ โปรดให้ระดับ 5 ดาวในตลาดด้วย ขอบคุณที่ช่วยสนับสนุน",
                    "ในภายหลัง",
                    "ตกลง"
            ));
            put("pt", new DialogLanguage(
                    "Dê-nos escores",
                    "Se você gostar deste aplicativo,  por favor, dê-nos cinco estrelas no mercado, obrigado por seu  colaboração",
                    "Na próxima vez",
                    "Ok"
            ));
        }
    };

    /**
     * No frequency check applies here, so the dialog is always built and shown.
     */
    public static void showClickRate(Context context, RateDialogListener rateDialogListener)
    {
        showDialog(context, false, rateDialogListener);
    }

    /**
     * Shows the dialog only when BrateLio.isTimeToShowRate allows it; otherwise the listener gets
     * onDialogHide immediately on the calling thread.
     */
    public static void showQuitRate(Context context, RateDialogListener rateDialogListener)
    {
        showDialog(context, true, rateDialogListener);
    }

    private static void showDialog(final Context context, boolean bQuit, final RateDialogListener rateDialogListener)
    {
        // The gate applies only to the quit variant, and the listener must be non-null on this
        // path as on every other.
        if (bQuit && !BrateLio.isTimeToShowRate(context))
        {
            rateDialogListener.onDialogHide();
            return;
        }

        String lan = getLanguage(context);
        // Example: locale zh_CN becomes "zhcn", while zh_TW stays "zh" and gets the other Chinese
        // texts.
        if (lan.equals("zh") && getCountry(context).equals("CN"))
        {
            lan = "zhcn";
        }
        DialogLanguage dialogLanguage = mapLanDesc.get(lan);
        // Example: a German device yields "de", which is present, while a Dutch device yields
        // "nl", which is absent, so the English entry is used.
        if (dialogLanguage == null)
        {
            dialogLanguage = mapLanDesc.get("en");
        }

        // The context must be able to host a dialog, typically an Activity. No cancel or dismiss
        // listener is set, so closing the dialog without a button fires no callback.
        new AlertDialog.Builder(context)
                .setTitle(dialogLanguage.title)
                .setMessage(dialogLanguage.desc)
                .setNegativeButton(dialogLanguage.lbtn, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        rateDialogListener.onDialogClose();
                    }
                })
                .setPositiveButton(dialogLanguage.rbtn, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // clickRate runs before the listener, so the library call has already
                        // happened when caller code reacts to the click.
                        BrateLio.clickRate(context);
                        rateDialogListener.onDialogClick();
                    }
                })
                .show();
    }

    public static String getLanguage(Context context)
    {
        // Uses the first locale of the current resources configuration, so the result follows the
        // system setting at call time. Lowercase language code such as "en" or "ru", with no
        // country part.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Uppercase region code such as "CN", read from the same configuration locale as getLanguage;
     * showDialog uses it only to split Chinese.
     */
    public static String getCountry(Context context)
    {
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
