/*
 * Stand-in for the synthetic view properties that Kotlin Android Extensions would generate for
 * gamm_new_feefback_view.xml (its compiler plugin does not run under kotlin-maven-plugin).
 */
package kotlinx.android.synthetic.main.gamm_new_feefback_view.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dorsara.mobile.R

val View.gammNewFeedbackContentSend: TextView get() = findViewById(R.id.gammNewFeedbackContentSend)
val View.gammNewFeedbackImage: ImageView get() = findViewById(R.id.gammNewFeedbackImage)
val View.gammNewFeedbackInput: EditText get() = findViewById(R.id.gammNewFeedbackInput)
val View.gammNewFeedbackInput2: TextView get() = findViewById(R.id.gammNewFeedbackInput2)
val View.gammNewFeedbackInputRoot: LinearLayout get() = findViewById(R.id.gammNewFeedbackInputRoot)
val View.gammNewFeedbackRecycle: RecyclerView get() = findViewById(R.id.gammNewFeedbackRecycle)
val View.gammNewFeedbackRecycleLoading: ProgressBar get() = findViewById(R.id.gammNewFeedbackRecycleLoading)
val View.gammNewFeedbackRecycleMoreLoading: ProgressBar get() = findViewById(R.id.gammNewFeedbackRecycleMoreLoading)
val View.gammNewFeedbackVoice: ImageView get() = findViewById(R.id.gammNewFeedbackVoice)
