/*
 * Builds the home recognition screen. It inflates its layout once, binds the views and passes them
 * to three controllers that handle photo capture, recognition display, and speech or text input.
 * Tapping the city label opens the city picker. A CityUpdateEvent from EventBus relabels the city
 * and asks the WeatherViewModel for new weather, and the view model's LiveData then updates the
 * weather icon and text. initViews must run before initData, and each runs once per fragment
 * instance, while the EventBus registration lasts until onDestroy.
 */
package com.tormeren.lajibranch.ui.recognition

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.tormeren.lajibranch.R
import com.tormeren.lajibranch.app.stat
import com.tormeren.lajibranch.base.ChangeObserver
import com.tormeren.lajibranch.city.CityUpdateEvent
import com.tormeren.lajibranch.helper.GreetingProvider
import com.tormeren.lajibranch.prefs.AppPrefs
import com.tormeren.lajibranch.model.HomeServiceWeatherModel
import com.tormeren.lajibranch.ui.BaseFragment
import com.tormeren.lajibranch.ui.recognition.controller.RecognitionPresenter
import com.tormeren.lajibranch.ui.recognition.controller.SpeechController
import com.tormeren.lajibranch.ui.recognition.controller.TakePicController
import com.tormeren.lajibranch.ui.recognition.viewmodel.WeatherViewModel
import com.tormeren.lajibranch.ui.recognition.widget.InputView
import com.tormeren.lajibranch.ui.recognition.widget.VoiceToView
import com.tormeren.lajibranch.ui.recognition.widget.VoiceWaveView
import com.dratetia.support.image.ImageConfig
import com.dratetia.support.image.ImageLoader
import com.dratetia.support.util.display.DensityUtil
import com.dratetia.support.utils.view.ViewUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RecognitionFragment:BaseFragment() {

    private lateinit var mainView: View

    private lateinit var viewTakePic:View
    private lateinit var viewSpeech:View
    private lateinit var voiceToView:VoiceToView
    private lateinit var viewWave:VoiceWaveView
    private lateinit var tvContent: TextView
    private lateinit var ivPic:ImageView
    private lateinit var tvVoiceTitle:TextView
    private lateinit var tvTitle:TextView
    private lateinit var tvInput:TextView
    private lateinit var tvCancel:TextView
    private lateinit var etContent:EditText
    private lateinit var tvTakePic:TextView
    private lateinit var viewInput:InputView
    private lateinit var tvLocation:TextView
    private lateinit var viewBubble:ConstraintLayout
    private lateinit var ivWeather:ImageView
    private lateinit var tvWeather:TextView
    private lateinit var tvTime:TextView
    private lateinit var viewTransition:View
    private lateinit var viewRoot:ConstraintLayout

    private lateinit var takePicController:TakePicController
    private lateinit var recognitionPresenter: RecognitionPresenter
    private lateinit var speechController: SpeechController

    private lateinit var vm: WeatherViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // mainView is cached, so later onCreateView calls on the same instance return it
        // unchanged. Without this check they would rebuild the controllers, add a second weather
        // observer and register with EventBus twice, which EventBus rejects with an exception.
        if (!::mainView.isInitialized){
            mainView=LayoutInflater.from(context).inflate(R.layout.fragment_recognition,container,false)
            initViews()
            initData()
        }
        return mainView
    }

    private fun initViews(){
        // Registering here, not per view, ties the subscription to the cached view's lifetime, and
        // only onDestroy releases it.
        EventBus.getDefault().register(this)

        viewTakePic=mainView.findViewById(R.id.viewTakePic)
        tvContent=mainView.findViewById(R.id.tvContent)
        voiceToView=mainView.findViewById(R.id.voiceToView)
        viewInput=mainView.findViewById(R.id.viewInput)
        viewSpeech=mainView.findViewById(R.id.viewSpeech)
        tvCancel=mainView.findViewById(R.id.tvCancel)
        ivPic=mainView.findViewById(R.id.ivTakePic)
        etContent=mainView.findViewById(R.id.etInput)
        viewWave=mainView.findViewById(R.id.wave)
        tvTitle=mainView.findViewById(R.id.tvTitle)
        tvInput=mainView.findViewById(R.id.tvInput)
        tvTakePic=mainView.findViewById(R.id.tvTakePic)
        tvVoiceTitle=mainView.findViewById(R.id.tvVoiceTitle)
        tvLocation=mainView.findViewById(R.id.tvLocation)
        viewBubble=mainView.findViewById(R.id.viewBubble)
        ivWeather=mainView.findViewById(R.id.ivWeather)
        tvWeather=mainView.findViewById(R.id.tvWeather)
        tvTime=mainView.findViewById(R.id.tvTips)
        viewRoot=mainView.findViewById(R.id.viewRoot)
        viewTransition=mainView.findViewById(R.id.viewTransition)

        tvTime.text=GreetingProvider.getGreeting()

        tvLocation.text = AppPrefs.currentCity
        // Enlarges the label's tap target by 20 dp on every side, converted to pixels for the
        // current screen density.
        ViewUtils.expandTouchArea(tvLocation,DensityUtil.dp2px(20f),DensityUtil.dp2px(20f),DensityUtil.dp2px(20f),DensityUtil.dp2px(20f))
        tvLocation.setOnClickListener {

            CitySelectActivity.start(tvLocation.context as Activity)

            this@RecognitionFragment.stat("100_home", "切换城市")
        }

        takePicController= TakePicController(viewTakePic)

        recognitionPresenter= RecognitionPresenter(voiceToView,viewWave,tvContent,tvTitle,tvVoiceTitle,viewInput,tvInput,ivPic,tvTakePic,viewTakePic)

        // The listener turns the input mode into keyboard visibility for etContent: true shows the
        // keyboard and false hides it.
        speechController= SpeechController(tvTitle,tvVoiceTitle,viewInput,tvInput,tvTakePic,viewTakePic,ivPic,voiceToView,viewSpeech,tvCancel,etContent,object :SpeechController.SpeechStateListener{
            override fun onModeChanged(inputMode: Boolean) {
                if (inputMode) showKeyboard(etContent) else hideKeyboard(etContent)
            }
        })
    }

    /**
     * Runs whenever a CityUpdateEvent is posted. vm is already set by then, because initData runs
     * right after initViews inside the same onCreateView call.
     */
    @Subscribe
    fun onEvent(event: CityUpdateEvent) {
        tvLocation.text = event.cityModel.name
        vm.requestWeather()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check covers a fragment destroyed before onCreateView ever ran, which was therefore
        // never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private  fun initData(){
        // Default text shown until the first weather model arrives.
        tvWeather.text="美好生活，从垃圾分类开始"


        //天气数据
        vm=ViewModelProviders.of(this).get(WeatherViewModel::class.java)

        // The fragment itself is the lifecycle owner, matching a view kept for the fragment's
        // whole life. Each model loads its image URL into ivWeather and builds the text, e.g.
        // weather "Sunny" with temperature 25 gives "Sunny 25℃".
        vm.weather.observe(this, ChangeObserver<HomeServiceWeatherModel> { model ->
            ImageLoader.displayImage(this@RecognitionFragment.context,
                    ImageConfig.Builder().into(ivWeather).url(model.image).build())

            tvWeather.text = model.weather + " " + model.temperature + "℃"
        })

        // to get the latest weather
        vm.requestWeather()

    }

    override fun onPause() {
        super.onPause()
        // Stops any voice capture in progress whenever the fragment leaves the foreground.
        voiceToView.cancelListening()
    }
}
