/*
 * Settings screen shown once a voice password exists, letting the user delete the voice model or
 * record it again. A VoiceModel is created in onCreate with the stored password and released in
 * onDestroy. Both buttons show a loading indicator and send a command to that model, with this
 * fragment as the listener. On success, execResult clears the stored password and finishes the
 * container activity, so the screen closes after either action.
 */
package com.dorsara.mobile.ui.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dorsara.assistlib.container.ContainerActivity
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.widget.voice.IVoiceModelExecWrappedListener
import com.dorsara.mobile.widget.voice.VoiceHelper
import com.dorsara.mobile.widget.voice.VoiceModel

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 已设置语音密码，设置页面
 */
class VoiceHasSettedFragment : BaseFragment(), IVoiceModelExecWrappedListener {

    /**
     * Lives from onCreate to onDestroy; outside that span getVoiceModel returns null and the
     * button handlers' safe calls send no command.
     */
    private var voiceModel: VoiceModel? = null

    fun getVoiceModel(): VoiceModel? {
        return voiceModel
    }
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        voiceModel = VoiceModel()
        voiceModel?.setPassword(VoiceHelper.getPassword() ?: "")
    }

    override fun onDestroy() {
        // Release runs before the reference is dropped, since once it is nulled nothing here can
        // reach the model to release it.
        voiceModel?.release()
        voiceModel = null
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: android.os.Bundle?): View? {
        val view: View? = inflater.inflate(R.layout.gamm_setted_voice_lock_view, null)

        setupToolbar(view, "语音密码")

        view?.findViewById<TextView>(ResourceIds.Id.gammSettedVoiceLockStop)?.onClick {
            showLoading()
            getVoiceModel()?.exec(VoiceModel.CMD_DELETE, this@VoiceHasSettedFragment)
        }

        view?.findViewById<TextView>(ResourceIds.Id.gammSettedVoiceLockAgain)?.onClick {
            showLoading()
            getVoiceModel()?.exec(VoiceModel.CMD_RECORD, this@VoiceHasSettedFragment)
        }

        return view
    }
    /**
     * 语音模型，命令执行结果回调
     */
    override fun execResult(cmd: Int, isSuccess: Boolean, failedStr: String) {
        if(cmd == VoiceModel.CMD_DELETE) {
            dismissLoading()
            if(isSuccess) {
                toast.show("声音模型已删除")
                VoiceHelper.clearPassword()
                var containerActivity: ContainerActivity? = getHostActivity()
                containerActivity?.finish()
            }else {
                toast.show("声音模型删除失败，请重试")
            }

        }else if(cmd == VoiceModel.CMD_RECORD) {
            dismissLoading()
            // On a successful re-record, navigation to the voice lock screen starts before the
            // container activity finishes, while this fragment can still serve as the navigation
            // source.
            if(isSuccess) {
                toast.show("准备完成，请长按重录")
                VoiceHelper.clearPassword()
                openVoiceLock()

                var containerActivity: ContainerActivity? = getHostActivity()
                containerActivity?.finish()
            }else {
                toast.show("声音模型删除，无法重录，请重试")
            }
        }

    }
    fun openVoiceLock() {
        XRouter.Builder()
                .from(this)
                .build()
                .to("gamm://voicelock")
                .go()
    }
    override fun initData() {
        backgroundRes = R.color.c2
    }

    /**
     * Finishes the host activity instead of popping this fragment, so back from the toolbar closes
     * the whole screen.
     */
    override fun onNavigationClick() {
        getHostActivity().finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {

    }
}
