/*
 * Backs a four-box SMS code entry. Entered digits are kept in order in codeDigits, getPhoneCode
 * joins them into one string, and clearCode empties the list and returns each box to its
 * placeholder. Next-step and input listeners are stored through setters for callers to register.
 */
package com.evvenia.gup.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.quadania.mobileappsdk.common.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class GupSmsCodeView extends FrameLayout {
    private Context context;
    /**
     * Digits in entry order; getPhoneCode reads this list and clearCode empties it.
     */
    private List<String> codeDigits = new ArrayList<>();

    private FrameLayout codeBox1;
    private FrameLayout codeBox2;
    private FrameLayout codeBox3;
    private FrameLayout codeBox4;

    private OnNextLinster nextListener;
    private OnInputListener inputListener;

    public void setOnNextLinster(OnNextLinster nextListener) {
        this.nextListener = nextListener;
    }

    public void setOnInputListener(OnInputListener inputListener){
        this.inputListener = inputListener;
    }

    public void clearCode(){
        // Runs only when at least one digit is held. Each of the four boxes then hides its text
        // child and shows its placeholder child, found by the same resource ids in every box.
        if(codeDigits != null && codeDigits.size() > 0){
            codeDigits.clear();
            codeBox1.findViewById(ResourceUtil.getId(context , "evvenia_gup_id_verification_code_text")).setVisibility(View.GONE);
            codeBox1.findViewById(ResourceUtil.getId(context , "evvenia_gup_id_verification_code_placeholder")).setVisibility(View.VISIBLE);
            codeBox2.findViewById(ResourceUtil.getId(context , "evvenia_gup_id_verification_code_text")).setVisibility(View.GONE);
            codeBox2.findViewById(ResourceUtil.getId(context , "evvenia_gup_id_verification_code_placeholder")).setVisibility(View.VISIBLE);
            codeBox3.findViewById(ResourceUtil.getId(context , "evvenia_gup_id_verification_code_text")).setVisibility(View.GONE);
            codeBox3.findViewById(ResourceUtil.getId(context , "evvenia_gup_id_verification_code_placeholder")).setVisibility(View.VISIBLE);
            codeBox4.findViewById(ResourceUtil.getId(context , "evvenia_gup_id_verification_code_text")).setVisibility(View.GONE);
            codeBox4.findViewById(ResourceUtil.getId(context , "evvenia_gup_id_verification_code_placeholder")).setVisibility(View.VISIBLE);
        }
    }

    public String getPhoneCode() {
        StringBuilder code = new StringBuilder();
        // Example: digits 1, 2, 3, 4 give 1234; an empty list gives an empty string.
        for (String digit : codeDigits) {
            code.append(digit);
        }
        return code.toString();
    }

    protected GupSmsCodeView() {
        super(null);
    }

    public interface OnNextLinster{
        void nextSuccess();
    }
    public interface OnInputListener{
        void onSucess(String code);
        void onInput();
    }
}
