/*
 * Turns one exit from the feature survey into a single analytics event and then opens
 * MainActivity. The activity binds itself as the View in onCreate. Both click handlers read
 * through view, so calling either before bindView throws. The close button records the same skip
 * event as an empty submission.
 */
package tech.drarivo.travelbudget.survey

import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.injection.view.PerView

@PerView
class FeatureSurveyPresenter @Inject constructor(
  private val analytics: Analytics
) {

  private val subscriptions = CompositeDisposable()
  private lateinit var view: View

  fun bindView(view: View) {
    this.view = view
  }

  fun unbindView() {
    subscriptions.clear()
  }

  fun onSubmitClicked() {
    // Blank text such as "" or "  " becomes null, so whitespace alone does not count as an answer
    // and is not sent to analytics.
    val freeFormAnswer = view.freeFormAnswer.isBlank().let { if (it) null else view.freeFormAnswer }
    // Nothing ticked and no text counts as skipped; any answer is tracked as a submission.
    if (!view.firstOptionTicked && !view.secondOptionTicked && !view.thirdOptionTicked && freeFormAnswer == null) {
      analytics.trackFeatureSurveySkipped()
    } else {
      analytics.trackFeatureSurveySubmitted(
        optionCategoriesTicked = view.firstOptionTicked,
        optionSplitCostsTicked = view.secondOptionTicked,
        optionPlacesPhotosTicked = view.thirdOptionTicked,
        freeFormAnswer = freeFormAnswer
      )
    }
    // Navigation comes after tracking on both paths, so the event is recorded before the screen
    // changes.
    view.startMainActivity()
  }

  fun onCloseClicked() {
    analytics.trackFeatureSurveySkipped()
    view.startMainActivity()
  }

  interface View {
    val firstOptionTicked: Boolean
    val secondOptionTicked: Boolean
    val thirdOptionTicked: Boolean
    val freeFormAnswer: String
    fun startMainActivity()
  }

}
