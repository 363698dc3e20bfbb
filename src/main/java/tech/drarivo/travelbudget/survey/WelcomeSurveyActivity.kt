/*
 * Runs the welcome survey: five checkboxes for question 1 and an "other" text field, whose current
 * state WelcomeSurveyPresenter reads through its View interface. Setup follows the same order as
 * the other survey screens: layout, then injection, then bindView, then the button listeners.
 * unbindView runs in onDestroy. Unlike those screens, it leaves by finishing itself through
 * closeActivity rather than opening MainActivity.
 */
package tech.drarivo.travelbudget.survey

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import javax.inject.Inject
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity

class WelcomeSurveyActivity : BaseActivity(), WelcomeSurveyPresenter.View {

  @Inject lateinit var presenter: WelcomeSurveyPresenter

  /**
   * Every getter reads its checkbox again on each access, so values always reflect the screen at
   * the moment the presenter asks.
   */
  override val backpackerTicked: Boolean
    get() = findViewById<MaterialCheckBox>(R.id.question_1_answer_backpacker).isChecked

  override val coupleTicked: Boolean
    get() = findViewById<MaterialCheckBox>(R.id.question_1_answer_couple).isChecked

  override val familyTicked: Boolean
    get() = findViewById<MaterialCheckBox>(R.id.question_1_answer_family).isChecked

  override val groupTicked: Boolean
    get() = findViewById<MaterialCheckBox>(R.id.question_1_answer_group).isChecked

  override val businessTicked: Boolean
    get() = findViewById<MaterialCheckBox>(R.id.question_1_answer_business).isChecked

  override val freeFormAnswer: String
    get() = findViewById<EditText>(R.id.question_1_answer_other).text.toString()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_welcome_survey)
    component.inject(this)
    // The presenter must be injected before binding, and the listeners are attached only once it
    // is bound.
    presenter.bindView(this)

    findViewById<MaterialButton>(R.id.submit_button).setOnClickListener { presenter.onSubmitClicked() }
    findViewById<MaterialButton>(R.id.close_button).setOnClickListener { presenter.onCloseClicked() }
  }

  override fun onDestroy() {
    presenter.unbindView()
    super.onDestroy()
  }

  override fun closeActivity() {
    // finish removes only this activity, so the user returns to the activity that launched it
    // through start.
    finish()
  }

  companion object {
    fun createIntent(context: Context) = Intent(context, WelcomeSurveyActivity::class.java)
    /**
     * This takes an Activity rather than a Context because overridePendingTransition exists only
     * on Activity and must act on the caller right after it starts the survey.
     */
    fun start(activity: Activity) {
      activity.startActivity(createIntent(activity))
      // Disable activity transition
      activity.overridePendingTransition(0, 0)
    }
  }
}
