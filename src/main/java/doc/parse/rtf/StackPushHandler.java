/*
 * Construction records bookmarkId - 1 as a pending id and pushes state 1. A specific token moves
 * the latest pending id to completedIds and pushes state 4. endElement emits a start mark and
 * files the owner's stub according to DocProps.listKind.
 */
package doc.parse.rtf;

import app.attrs.AttributeSet2;
import tools.core.model.values.DefaultValues;
import app.model.constants.EncodingConstants;

class StackPushHandler extends TokenHandler {
   final DocState owner;

   public StackPushHandler(DocState owner, DocState state) {
      super(state);
      this.owner = owner;
      owner.pendingIds.addElement(owner.bookmarkId - 1L);
      owner.pushState(1);
   }

   @Override
   public boolean handleToken(int token) {
      if (token == -1264291767) {
         // The most recently pushed pending id is taken, so pending ids are completed last-in,
         // first-out.
         this.owner.completedIds.addElement(this.owner.pendingIds.remove(this.owner.pendingIds.size() - 1));
         this.owner.setState(this.owner.defaultState);
         this.owner.pushState(4);
         return true;
      } else {
         return super.handleToken(token);
      }
   }

   @Override
   public void endElement() {
      this.owner.stub.reset();
      this.owner.applyValue(this.owner.currentValue);
      this.owner.stub.extraData = this.owner.currentValue;
      this.owner.emitAttrs(new AttributeSet2(DefaultValues.DEFAULT), EncodingConstants.START_MARK);
      // Only list kinds 1 and 4 record the stub, each with its own running index that starts from
      // its current count.
      if (DocProps.listKind == 1) {
         this.owner.styleStubsA.addElement(this.owner.stub);
         this.owner.styleIndexA.add(this.owner.styleCountA++);
      } else if (DocProps.listKind == 4) {
         this.owner.styleStubsB.addElement(this.owner.stub);
         this.owner.styleIndexB.add(this.owner.styleCountB++);
      }

      this.owner.setState(this.owner.defaultState);
   }
}
