package com.dorsara.mobile

/**
 * The code's names for the view ids of the layouts (each the R.id of the same name) and the
 * attributes of the widgets.
 */
object ResourceIds {
    object Id {
        const val gammToolbar = R.id.gammToolbar
        const val gammToolbarTitle = R.id.gammToolbarTitle
        const val gammLoading = R.id.gammLoading
        const val gammSplashCountdown = R.id.gammSplashCountdown
        const val editMessageTip = R.id.editMessageTip
        const val gammAccountAppeal = R.id.gammAccountAppeal
        const val gammAccountBalance = R.id.gammAccountBalance
        const val gammAccountBalanceCount = R.id.gammAccountBalanceCount
        const val gammAccountCheckAccount = R.id.gammAccountCheckAccount
        const val gammAccountCheckAnim = R.id.gammAccountCheckAnim
        const val gammAccountCheckLevels = R.id.gammAccountCheckLevels
        const val gammAccountCurrent = R.id.gammAccountCurrent
        const val gammAccountEmailAuth = R.id.gammAccountEmailAuth
        const val gammAccountIcon = R.id.gammAccountIcon
        const val gammAccountLock = R.id.gammAccountLock
        const val gammAccountLogout = R.id.gammAccountLogout
        const val gammAccountManager = R.id.gammAccountManager
        const val gammAccountRealName = R.id.gammAccountRealName
        const val gammAccountRealNameAuth = R.id.gammAccountRealNameAuth
        const val gammAccountSetting = R.id.gammAccountSetting
        const val gammAccountTitle = R.id.gammAccountTitle
        const val gammAccountUnbind = R.id.gammAccountUnbind
        const val gammAccountUpper = R.id.gammAccountUpper
        const val gammAuthCode = R.id.gammAuthCode
        const val gammAuthCodeRoot = R.id.gammAuthCodeRoot
        const val gammAuthEmail = R.id.gammAuthEmail
        const val gammAuthEmailRoot = R.id.gammAuthEmailRoot
        const val gammAuthPhone = R.id.gammAuthPhone
        const val gammAuthRealName = R.id.gammAuthRealName
        const val gammAuthRealNameCode = R.id.gammAuthRealNameCode
        const val gammAuthRealNameRoot = R.id.gammAuthRealNameRoot
        const val gammAuthRealNameTips = R.id.gammAuthRealNameTips
        const val gammBindRoot = R.id.gammBindRoot
        const val gammBindUndo = R.id.gammBindUndo
        const val gammBinddo = R.id.gammBinddo
        const val gammCommonCancel = R.id.gammCommonCancel
        const val gammCommonConfirm = R.id.gammCommonConfirm
        const val gammCommonTitle = R.id.gammCommonTitle
        const val gammEmailAuthChange = R.id.gammEmailAuthChange
        const val gammEmailAuthInfo = R.id.gammEmailAuthInfo
        const val gammEmailAuthed = R.id.gammEmailAuthed
        const val gammEmailUnAuth = R.id.gammEmailUnAuth
        const val gammEmptyView = R.id.gammEmptyView
        const val gammGameListRecycleView = R.id.gammGameListRecycleView
        const val gammGameSelectTitle = R.id.gammGameSelectTitle
        const val gammGameWebContainer = R.id.gammGameWebContainer
        const val gammGameZoneCancel = R.id.gammGameZoneCancel
        const val gammGameZoneConfirm = R.id.gammGameZoneConfirm
        const val gammGameZoneListView = R.id.gammGameZoneListView
        const val gammHistoryListView = R.id.gammHistoryListView
        const val gammLoginAccountCurrent = R.id.gammLoginAccountCurrent
        const val gammLoginAccountManager = R.id.gammLoginAccountManager
        const val gammLoginDeposit = R.id.gammLoginDeposit
        const val gammLoginLogo = R.id.gammLoginLogo
        const val gammLoginOffline = R.id.gammLoginOffline
        const val gammLoginPasswd = R.id.gammLoginPasswd
        const val gammLoginQrcode = R.id.gammLoginQrcode
        const val gammLoginTime = R.id.gammLoginTime
        const val gammLoginUpper = R.id.gammLoginUpper
        const val gammLoginUpperBg = R.id.gammLoginUpperBg
        const val gammMessageRedPoint = R.id.gammMessageRedPoint
        const val gammMibaoLock = R.id.gammMibaoLock
        const val gammPayAccountLeft = R.id.gammPayAccountLeft
        const val gammPayCurAccount = R.id.gammPayCurAccount
        const val gammPayDiscountAll = R.id.gammPayDiscountAll
        const val gammPayDiscountBrief = R.id.gammPayDiscountBrief
        const val gammPayDiscountRoot = R.id.gammPayDiscountRoot
        const val gammPayItemAmountGrid = R.id.gammPayItemAmountGrid
        const val gammPayNext = R.id.gammPayNext
        const val gammPayRLChangeAccount = R.id.gammPayRLChangeAccount
        const val gammPayRandomAmount = R.id.gammPayRandomAmount
        const val gammPayResultAgain = R.id.gammPayResultAgain
        const val gammPayResultCancel = R.id.gammPayResultCancel
        const val gammPayResultFailedMsg = R.id.gammPayResultFailedMsg
        const val gammPayResultOk = R.id.gammPayResultOk
        const val gammPhoneAuthChange = R.id.gammPhoneAuthChange
        const val gammPhoneAuthInfo = R.id.gammPhoneAuthInfo
        const val gammPhoneAuthed = R.id.gammPhoneAuthed
        const val gammPhoneUnAuth = R.id.gammPhoneUnAuth
        const val gammProgressBar1 = R.id.gammProgressBar1
        const val gammProgressBar2 = R.id.gammProgressBar2
        const val gammProgressBar3 = R.id.gammProgressBar3
        const val gammRealnameAuthed = R.id.gammRealnameAuthed
        const val gammRealnameAuthedInfoAge = R.id.gammRealnameAuthedInfoAge
        const val gammRealnameAuthedInfoId = R.id.gammRealnameAuthedInfoId
        const val gammRealnameAuthedInfoName = R.id.gammRealnameAuthedInfoName
        const val gammRealnameAuthedTips = R.id.gammRealnameAuthedTips
        const val gammRealnameUnauth = R.id.gammRealnameUnauth
        const val gammRechageNext = R.id.gammRechageNext
        const val gammRegisterTabLayout = R.id.gammRegisterTabLayout
        const val gammRegisterViewPager = R.id.gammRegisterViewPager
        const val gammResetPassword = R.id.gammResetPassword
        const val gammSafeCheck = R.id.gammSafeCheck
        const val gammSafeCheckEmailRoot = R.id.gammSafeCheckEmailRoot
        const val gammSafeCheckEmailTips = R.id.gammSafeCheckEmailTips
        const val gammSafeCheckGestureRoot = R.id.gammSafeCheckGestureRoot
        const val gammSafeCheckGestureTips = R.id.gammSafeCheckGestureTips
        const val gammSafeCheckMibaoRoot = R.id.gammSafeCheckMibaoRoot
        const val gammSafeCheckMibaoTips = R.id.gammSafeCheckMibaoTips
        const val gammSafeCheckPcRoot = R.id.gammSafeCheckPcRoot
        const val gammSafeCheckPcTips = R.id.gammSafeCheckPcTips
        const val gammSafeCheckPhoneRoot = R.id.gammSafeCheckPhoneRoot
        const val gammSafeCheckPhoneTips = R.id.gammSafeCheckPhoneTips
        const val gammSafeCheckRealNameRoot = R.id.gammSafeCheckRealNameRoot
        const val gammSafeCheckRealNameTips = R.id.gammSafeCheckRealNameTips
        const val gammSafeCheckSecondRoot = R.id.gammSafeCheckSecondRoot
        const val gammSafeCheckSecondTips = R.id.gammSafeCheckSecondTips
        const val gammSafeCheckSpecialRoot = R.id.gammSafeCheckSpecialRoot
        const val gammSafeCheckSpecialTips = R.id.gammSafeCheckSpecialTips
        const val gammSafeLevels = R.id.gammSafeLevels
        const val gammSafeVerifyInput = R.id.gammSafeVerifyInput
        const val gammSafeVerifyInputRoot = R.id.gammSafeVerifyInputRoot
        const val gammSafeVerifyMibaoCard = R.id.gammSafeVerifyMibaoCard
        const val gammSafeVerifyMibaoCardCoor = R.id.gammSafeVerifyMibaoCardCoor
        const val gammSafeVerifyMibaoCardCoorDivider = R.id.gammSafeVerifyMibaoCardCoorDivider
        const val gammSafeVerifyMibaoCardCoorTxt = R.id.gammSafeVerifyMibaoCardCoorTxt
        const val gammSafeVerifyMibaoCardPwd = R.id.gammSafeVerifyMibaoCardPwd
        const val gammSafeVerifyMibaoCardPwdDivider = R.id.gammSafeVerifyMibaoCardPwdDivider
        const val gammSafeVerifyMibaoCardPwdTxt = R.id.gammSafeVerifyMibaoCardPwdTxt
        const val gammSafeVerifyMibaoCardTips = R.id.gammSafeVerifyMibaoCardTips
        const val gammSafeVerifyTips = R.id.gammSafeVerifyTips
        const val gammToolbarRight = R.id.gammToolbarRight
        const val gammUnbindCancel = R.id.gammUnbindCancel
        const val gammUnbindConfirm = R.id.gammUnbindConfirm
        const val gammUnbindListView = R.id.gammUnbindListView
        const val gammUnlockVoice2Finger = R.id.gammUnlockVoice2Finger
        const val gammUnlockVoice2Gesture = R.id.gammUnlockVoice2Gesture
        const val gammUnlockVoiceLock = R.id.gammUnlockVoiceLock
        const val gammUnlockVoiceNumber = R.id.gammUnlockVoiceNumber
        const val gammUnlockVoiceTips = R.id.gammUnlockVoiceTips
        const val gammUnlockVoiceWave = R.id.gammUnlockVoiceWave
        const val gammUnlockVoicekWaveImg = R.id.gammUnlockVoicekWaveImg
        const val gammVerifyMibaoCard = R.id.gammVerifyMibaoCard
        const val gamm_account_type = R.id.gamm_account_type
        const val gamm_message_icon = R.id.gamm_message_icon
        const val gamm_sdk_reset_pwd = R.id.gamm_sdk_reset_pwd
        const val gamm_sdk_reset_pwd_step_one = R.id.gamm_sdk_reset_pwd_step_one
        const val gamm_sdk_reset_pwd_step_three = R.id.gamm_sdk_reset_pwd_step_three
        const val gamm_sdk_reset_pwd_step_two = R.id.gamm_sdk_reset_pwd_step_two
        const val gamm_tip_off_icon = R.id.gamm_tip_off_icon
    }

    object WidgetAttrs {
        @JvmField
        val RippleView: IntArray = R.styleable.RippleView

        @JvmField
        val LockGestureView: IntArray = R.styleable.LockGestureView
    }
}
