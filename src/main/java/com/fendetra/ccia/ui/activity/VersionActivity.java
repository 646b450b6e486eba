/*
 * Lists version information: titles come from the version_title string array, and the values come
 * from a list built in runIntegrityChecks; both go to a TitleAdapter set on the RecyclerView.
 * onCreate binds the layout and sets up the toolbar, and only then calls runIntegrityChecks, which
 * needs binding.recyclerView.
 */
package com.fendetra.ccia.ui.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.PasscodeActivity2;

import com.fendetra.ccia.R;
import androidx.appcompat.app.ActionBar;
import com.google.android.material.appbar.MaterialToolbar;

import kotlin.collections.ArraysKt;

import app.ui.binding.ListBinding;

import app.list.TitleAdapter;

import app.messaging.token.ToolbarHolder;

import toolbar.AppBarBinding;

import app.fido.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 애플리케이션 버전 정보를 보여주는 화면입니다.
 */
public final class VersionActivity extends PasscodeActivity2 {

	public ListBinding binding;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.logScreenView(getString(R.string.title_version), logTag);
		// missingId names the view being checked; the RecyclerView id is assigned only after its
		// lookup fails, so the exception names that view as well.
		View view = getLayoutInflater().inflate(2131492912, null, false);
		int missingId = 2131296327;
		if ((FragmentContainerView) view.findViewById(2131296327) != null) {
			missingId = 2131296342;
			View toolbarView = view.findViewById(2131296342);
			if (toolbarView != null) {
				AppBarBinding toolbarBinding = AppBarBinding.bind(toolbarView);
				RecyclerView recyclerView = (RecyclerView) view.findViewById(2131296762);
				if (recyclerView != null) {
					ConstraintLayout layout = (ConstraintLayout) view;
					binding = new ListBinding(layout, toolbarBinding, recyclerView);
					setContentView(layout);
					setSupportActionBar((MaterialToolbar) binding.contentBinding.toolbar);

					ActionBar actionBar = getSupportActionBar();
					if (actionBar != null) {
						actionBar.setDisplayHomeAsUpEnabled(true);
					}
					actionBar = getSupportActionBar();
					if (actionBar != null) {
						actionBar.setTitle(R.string.title_version);
					}

					runIntegrityChecks();
					return;
				}
				missingId = 2131296762;
			}
		}
		String resourceName = view.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	@Override
	public final boolean onSupportNavigateUp() {
		// The toolbar up arrow is handled as a back press.
		getOnBackPressedDispatcher().onBackPressed();
		return true;
	}

	@Override
	public final void runIntegrityChecks() {
		Resources res = getResources();
		String[] stringArray = res.getStringArray(R.array.version_title);
		List<String> titles = ArraysKt.asList(stringArray);

		String versionName = AppUtils.INSTANCE.getVersionName(this);
		final ArrayList<String> versions = new ArrayList<>();
		// Three entries are added in a fixed order: the running app's version name from AppUtils,
		// the literal 1.4.1 and an empty string. The adapter receives them as a list separate from
		// titles.
		versions.add(versionName);
		versions.add("1.4.1");
		versions.add("");

		// Item clicks in the list go to this ToolbarHolder, which is passed to the adapter
		// together with both lists.
		final ToolbarHolder clickHandler = new ToolbarHolder(15, this);
		final TitleAdapter adapter = new TitleAdapter(titles, versions, clickHandler);
		binding.recyclerView.setAdapter(adapter);
	}
}
