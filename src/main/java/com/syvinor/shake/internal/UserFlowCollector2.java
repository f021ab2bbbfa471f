package com.syvinor.shake.internal;

import com.syvinor.shake.internal.domain.models.User;

import java.util.List;

import kotlin.Unit;

/**
 * kind selects which flow is collected: 0 FAQs, 1 tickets, anything else the current user. Each
 * one stores the value and rebuilds the home state.
 */
public final class UserFlowCollector2 implements n8.f_2 {
    public final int kind;
    public final HomeViewModel owner;

    public UserFlowCollector2(HomeViewModel homeViewModel, int i) {
        this.kind = i;
        this.owner = homeViewModel;
    }

    @Override
    public final Object emit(Object obj, Q7.e_2 completion) {
        switch (this.kind) {
            case 0:
                List list = (List) obj;
                HomeViewModel homeViewModel = this.owner;
                HomeViewModel.setFaqs(homeViewModel, list);
                HomeViewModel.refreshHomeState(homeViewModel);
                // After FAQs arrive, a tickets fetch is started, so tickets load after FAQs.
                FetchTicketsUseCase faqRepository = HomeViewModel.getFaqRepository(homeViewModel);
                if (faqRepository != null) {
                    UseCase.execute(faqRepository, null, 1, null);
                }
                return Unit.INSTANCE;
            case 1:
                List tickets = (List) obj;
                HomeViewModel ticketsOwner = this.owner;
                HomeViewModel.setTickets(ticketsOwner, tickets);
                HomeViewModel.refreshHomeState(ticketsOwner);
                return Unit.INSTANCE;
            default:
                User user = (User) obj;
                HomeViewModel userOwner = this.owner;
                HomeViewModel.setCurrentUser(userOwner, user);
                HomeViewModel.refreshHomeState(userOwner);
                return Unit.INSTANCE;
        }
    }
}
