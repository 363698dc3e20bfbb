/*
 * Turns the welcome survey's answers into a single analytics event when the user submits or closes
 * it, then closes the screen. bindView must run before either click handler, because both read the
 * lateinit view.
 */
package tech.drarivo.travelbudget.survey

import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.injection.view.PerView

@PerView
class WelcomeSurveyPresenter @Inject constructor(private val analytics: Analytics) {

  private val subscriptions = CompositeDisposable()
  private lateinit var view: View

  fun bindView(view: View) {
    this.view = view
  }

  fun unbindView() {
    subscriptions.clear()
  }

  fun onSubmitClicked() {
    // Whitespace-only text counts as no answer, so "  " becomes null.
    val freeFormAnswer = if (view.freeFormAnswer.isBlank()) null else view.freeFormAnswer
    // With no box ticked and no text, a submit is logged the same way as closing the survey.
    if (!view.backpackerTicked &&
      !view.coupleTicked &&
      !view.familyTicked &&
      !view.groupTicked &&
      !view.businessTicked &&
      freeFormAnswer == null) {
      analytics.trackWelcomeSurveySkipped()
    } else {
      analytics.trackWelcomeSurveySubmitted(
        view.backpackerTicked,
        view.coupleTicked,
        view.familyTicked,
        view.groupTicked,
        view.businessTicked,
        freeFormAnswer
      )
    }
    // Runs after both branches, so the screen closes whether or not anything was answered.
    view.closeActivity()
  }

  fun onCloseClicked() {
    analytics.trackWelcomeSurveySkipped()
    view.closeActivity()
  }

  interface View {
    fun closeActivity()
    val backpackerTicked: Boolean
    val coupleTicked: Boolean
    val familyTicked: Boolean
    val groupTicked: Boolean
    val businessTicked: Boolean
    val freeFormAnswer: String
  }
}
