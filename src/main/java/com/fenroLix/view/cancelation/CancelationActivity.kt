/*
 * The screen is built in code as a single RecyclerView with no layout file. The chosen Extra
 * travels back as a Serializable extra in the result intent.
 */
package com.fenroLix.view.cancelation

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenroLix.datamodel.Extra
import com.fenroLix.view.adapter.CancelationAdapter

/** Lists the reasons handed in EXTRA_REASONS and ends with the tapped one in EXTRA_REASON. */
class CancelationActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_REASONS = "reasons"
        const val EXTRA_REASON = "reason"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or wrongly typed extra gives an empty list instead of a crash.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val reasons = intent.getSerializableExtra(EXTRA_REASONS) as? ArrayList<Extra> ?: arrayListOf()
        setContentView(RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@CancelationActivity)
            adapter = CancelationAdapter(reasons) { reason ->
                setResult(RESULT_OK, Intent().putExtra(EXTRA_REASON, reason))
                // setResult must come before finish, or the caller would not receive this result.
                finish()
            }
        })
    }
}
