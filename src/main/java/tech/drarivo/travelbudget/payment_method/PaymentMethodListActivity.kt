/*
 * Shows a list of payment methods and hands user actions to an injected presenter, which decides
 * which methods to show and calls back through the View interface. onCreate builds the toolbar and
 * list, binds the presenter, then wires item clicks and the add button. onDestroy unbinds the
 * presenter so its subscriptions stop.
 */
package tech.drarivo.travelbudget.payment_method

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import javax.inject.Inject
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.common.views.EmptyRecyclerView
import tech.drarivo.travelbudget.model.PaymentMethod

class PaymentMethodListActivity : BaseActivity(), PaymentMethodListPresenter.View {

    @Inject lateinit var presenter: PaymentMethodListPresenter

    private lateinit var paymentMethodsAdapter: PaymentMethodsAdapter

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PaymentMethodListActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_categories)

        // Injection must run before presenter.bindView below, because presenter is lateinit and
        // reading it earlier throws.
        component.inject(this)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The non-null assertion relies on setSupportActionBar having just installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val recyclerView = findViewById<EmptyRecyclerView>(R.id.categories)
        recyclerView.layoutManager = LinearLayoutManager(this)
        paymentMethodsAdapter = PaymentMethodsAdapter()
        recyclerView.adapter = paymentMethodsAdapter
        paymentMethodsAdapter.notifyDataSetChanged()

        presenter.bindView(this)

        // The uid is asserted non-null, so clicking a payment method whose uid is null throws
        // instead of opening the editor.
        paymentMethodsAdapter.setOnItemClickListener { presenter.onPaymentMethodClicked(it.uid!!) }

        findViewById<FloatingActionButton>(R.id.fab_add_category).setOnClickListener {
            presenter.onAddPaymentMethodClicked()
        }
    }

    override fun onDestroy() {
        presenter.unbindView()
        super.onDestroy()
    }

    override fun setPaymentMethods(paymentMethods: List<PaymentMethod>) {
        paymentMethodsAdapter.setPaymentMethods(paymentMethods)
    }

    override fun startPaymentMethodActivity(uid: String?) = EditPaymentMethodActivity.start(this, uid)
}
