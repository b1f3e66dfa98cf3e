/*
 * Binds the item_video_duration layout, exposing a duration TextView and the layout root as its
 * container. Both inflate paths end in bind, which looks up only the text view by id; the
 * container needs no lookup because it is the root itself. getRoot and
 * elementVideoDurationContainer therefore return one and the same object.
 */
package com.garberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garberia.R;

public final class ItemVideoDurationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView elementVideoDuration;

  @NonNull
  public final ConstraintLayout elementVideoDurationContainer;

  private ItemVideoDurationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView elementVideoDuration,
      @NonNull ConstraintLayout elementVideoDurationContainer) {
    this.rootView = rootView;
    this.elementVideoDuration = elementVideoDuration;
    this.elementVideoDurationContainer = elementVideoDurationContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoDurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoDurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent here only lends its layout params; attaching is left to the explicit
    // addView, so the flag alone decides it. A null parent with the flag set fails there.
    View root = inflater.inflate(R.layout.item_video_duration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoDurationBinding bind(@NonNull View rootView) {
    // Breaks out to the error below when a required view is missing.
    int id;
    missingId: {
      id = R.id.elementVideoDuration;
      TextView elementVideoDuration = ViewBindings.findChildViewById(rootView, id);
      if (elementVideoDuration == null) {
        break missingId;
      }

      // The root layout itself is the container.
      ConstraintLayout elementVideoDurationContainer = (ConstraintLayout) rootView;

      // The same view fills both the root and container slots, so changes made through either
      // field affect one ConstraintLayout.
      return new ItemVideoDurationBinding(elementVideoDurationContainer, elementVideoDuration,
          elementVideoDurationContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
